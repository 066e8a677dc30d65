/*
 * Runs under Robolectric with native graphics so views render to real pixels. The launcher is set
 * up, and its onCreate starts Home. TestSupport.follow is given the launcher and HomeActivity and
 * returns the Home instance. The main looper is then idled repeatedly, letting background loading
 * finish, and the decor view is saved as target/home.png.
 */
package belriza.videobackgroundchanger;

import android.app.Activity;

import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;
import belriza.videobackgroundchanger.splashdata.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start (build/start.sh): the launcher as the system starts it, followed to Home, saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = TestSupport.follow(main, HomeActivity.class);
        // 50 rounds of 100 ms sleep, about 5 s, with the looper idled after each so work posted
        // from background threads runs.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            TestSupport.idle();
        }
        TestSupport.save(home.getWindow().getDecorView(), new File("target/home.png"));
    }
}
