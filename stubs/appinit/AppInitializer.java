// Stand-in for the ad network's start-up: nothing to set up without a server.
package appinit;

import android.content.Context;

public class AppInitializer {
    public static void init(Context context) {
    }
}
