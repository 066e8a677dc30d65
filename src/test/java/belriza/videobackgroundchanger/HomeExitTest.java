/*
 * Robolectric tests of the more-apps grids on Home and the exit screen, and of the exit dialog's
 * two buttons. Every test starts PrefsHelper first. Caching is driven by two prefs keys:
 * splash1_json for the list and time_of_get_app_splash for when it was fetched.
 * TestSupport.serveMoreApps or a local HttpServer answers the requests and is stopped in finally
 * so the next test can bind the port again. cells waits for the adapter to report the expected
 * count, then binds cells directly.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import belriza.videobackgroundchanger.splashdata.activity.BackActivity;
import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;
import belriza.videobackgroundchanger.splashdata.activity.MainActivity;
import common.PrefsHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home's and the exit screen's more-apps lists (service, 6-hour cache, offline) and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {
    /**
     * A one-app list in the shape the service answers with: a data array of name, link and icon.
     */
    private static final String CACHED = "{\"data\":[{\"application_name\":\"Cached App\","
            + "\"application_link\":\"https://example.com/cached\",\"icon\":\"photo.png\"}]}";
    /**
     * The format in which the fetch time is stored; the tests use it to write fresh and 7-hour-old
     * times.
     */
    private final SimpleDateFormat stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    @Before
    public void setUp() {
        // PrefsHelper's static accessors need this before any putString in a test.
        PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Waits for the grid's adapter to hold {@code count} apps, then binds each cell through it. */
    private static List<RecyclerView.ViewHolder> cells(Activity activity, int count) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.grid_More_Apps);
        // Polls up to 500 times 20 ms, about 10 s, leaving early once an adapter exists with
        // exactly the expected count.
        for (int i = 0; i < 500 && (grid.getAdapter() == null || grid.getAdapter().getItemCount() != count); i++) {
            Thread.sleep(20);
            TestSupport.idle();
        }
        List<RecyclerView.ViewHolder> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Creating and binding through the adapter gives a holder for every position, whether
            // or not it is laid out on screen.
            RecyclerView.ViewHolder cell = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(cell, i);
            cells.add(cell);
        }
        // If the wait ran out with another count, the test fails here.
        assertEquals(count, cells.size());
        return cells;
    }

    private static List<String> names(List<RecyclerView.ViewHolder> cells) {
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder cell : cells) {
            // tv_app_name is the id MoreAppsAdapter's holder fills with the name.
            names.add(((TextView) cell.itemView.findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void moreAppsFromServiceReachHomeAndExitGrids() throws Exception {
        HttpServer server = TestSupport.serveMoreApps();
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Home is expected to list all four apps in this order.
            List<RecyclerView.ViewHolder> cells = cells(home, 4);
            assertEquals(Arrays.asList("Sample Photo App", "Sample Music App", "Sample Notes App", "Sample Timer App"),
                    names(cells));
            // Tapping the second cell should start ACTION_VIEW for that app's link.
            cells.get(1).itemView.performClick();
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://example.com/apps/music", open.getDataString());

            // The exit screen is expected to show three apps, in its own order.
            BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
            assertEquals(Arrays.asList("Sample Timer App", "Sample Notes App", "Sample Photo App"),
                    names(cells(back, 3)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cachedListServesForSixHoursThenIsFetchedAgain() throws Exception {
        // A cached list stamped now counts as fresh.
        PrefsHelper.putString("splash1_json", CACHED);
        PrefsHelper.putString("time_of_get_app_splash", stamp.format(new Date()));
        HttpServer server = TestSupport.serveMoreApps();
        try {
            HomeActivity fresh = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // A fresh cache is shown as it is.
            assertEquals(Arrays.asList("Cached App"), names(cells(fresh, 1)));
            // After half a second and an idle, an unchanged cache shows that no fetch replaced it.
            Thread.sleep(500);
            TestSupport.idle();
            assertEquals(CACHED, PrefsHelper.getString("splash1_json"));

            // 7 * 3600 * 1000 = 25,200,000 ms, past the 6-hour limit; the L suffix keeps the
            // product a long.
            String old = stamp.format(new Date(System.currentTimeMillis() - 7 * 3600 * 1000L));
            PrefsHelper.putString("time_of_get_app_splash", old);
            HomeActivity stale = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // A stale cache leads to a fetch, and the four served apps replace the cached one.
            assertEquals(4, cells(stale, 4).size());
            // The stored JSON must equal, character for character, the file read here as UTF-8.
            assertEquals(new String(Files.readAllBytes(Paths.get("stubs/moreapps/screen_7/belriza.videobackgroundchanger")),
                    "UTF-8"), PrefsHelper.getString("splash1_json"));
            // A fetch also rewrites the fetch time.
            assertFalse(old.equals(PrefsHelper.getString("time_of_get_app_splash")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anEmptyAnswerIsFetchedOnceNotOverAndOver() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Counts every request it gets; port 80 is the default one, since AppConfig.baseUrl names
        // no port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Status 200 with length -1 sends no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Robolectric.buildActivity(HomeActivity.class).setup();
            Robolectric.buildActivity(BackActivity.class).setup();
            Thread.sleep(1000);
            TestSupport.idle();
            // One request per screen: an empty answer must not cause repeated fetches.
            assertEquals(2, requests.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineHomeShowsBannerAndCachedListEvenWhenOld() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PrefsHelper.putString("splash1_json", CACHED);
        // Seven hours old, so the cache would be stale if the device were online.
        PrefsHelper.putString("time_of_get_app_splash", stamp.format(new Date(System.currentTimeMillis() - 7 * 3600 * 1000L)));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // isShown is true only if the view and all its ancestors are visible and attached.
        assertTrue(home.findViewById(R.id.banner_layout).isShown());
        assertFalse(home.findViewById(R.id.native_ad_container).isShown());
        assertEquals(Arrays.asList("Cached App"), names(cells(home, 1)));
    }

    @Test
    public void exitDialogNoRestartsLauncherYesCloses() {
        BackActivity back = Robolectric.buildActivity(BackActivity.class).setup().get();
        back.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        Intent main = shadowOf(back).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking checks that both flags are set, whatever other flags the intent also has.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, main.getFlags() & flags);
        assertTrue(back.isFinishing());
        assertFalse(dialog.isShowing());

        BackActivity again = Robolectric.buildActivity(BackActivity.class).setup().get();
        again.onBackPressed();
        Dialog second = ShadowDialog.getLatestDialog();
        // Each back press must build a new dialog, not reuse the dismissed one.
        assertFalse(second == dialog);
        second.findViewById(R.id.btn_yes).performClick();
        assertTrue(again.isFinishing());
        // Yes finishes the exit screen without starting any activity.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
