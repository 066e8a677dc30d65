// Stand-in for the ad network's start-up loader: no server; start completes at once.
package adloader;

import android.content.Context;

import aderrors.AdLoadException;

public class AdLoader {
    public static AdLoader with(Context context) {
        return new AdLoader();
    }

    public void start(AdLoaderCallback callback) throws AdLoadException {
        callback.onComplete();
    }
}
