/*
 * Runs app-wide startup when the process is created: it calls AppInitializer, replaces the VM
 * policy, and starts AdLoader with a listener whose onComplete does nothing.
 */
package belriza.videobackgroundchanger.splashdata;

import android.app.Application;
import android.os.StrictMode;

import aderrors.AdLoadException;
import adloader.AdLoader;
import adloader.AdLoaderCallback;
import appinit.AppInitializer;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
        // A VmPolicy built with no detect or penalty options replaces any earlier policy, so no VM
        // violations are reported.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            AdLoader.with(this).start(new InitListener());
        } catch (AdLoadException e) {
            e.printStackTrace();
        }
    }

    final class InitListener implements AdLoaderCallback {
        @Override
        public final void onComplete() {
        }
    }
}
