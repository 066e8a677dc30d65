/*
 * Runs the launch flow under Robolectric. MainActivity is set up and the activity it started is
 * built through TestSupport.follow. Main is then paused and stopped, as it would be when covered,
 * and must start nothing more. After Home's back press finishes Home, main is restarted and
 * resumed. Its next started activity must be BackActivity, and main itself must be finishing.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import belriza.videobackgroundchanger.splashdata.activity.BackActivity;
import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;
import belriza.videobackgroundchanger.splashdata.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The launcher opens Home; leaving Home by back brings the launcher back, which opens the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherOpensHomeAndBackOpensExitScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HomeActivity home = TestSupport.follow(main.get(), HomeActivity.class);
        // follow has already taken the Home intent off main's queue, so the null check below sees
        // only what pause and stop start.
        main.pause().stop();
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Restart then resume brings main back to the foreground, which is the point where it is
        // expected to open BackActivity.
        main.restart().resume();
        TestSupport.follow(main.get(), BackActivity.class);
        assertTrue(main.get().isFinishing());
    }
}
