/*
 * Tests Home's Start button. A SQLite-backed ContentProvider is registered under the "media"
 * authority, MediaStore's, so the app's video queries read rows the test inserts. Before each
 * test, Dexter's static instance is cleared by reflection and a fresh HomeActivity is set up.
 * start() grants storage, clicks Start, polls until LoadVideosTask replaces its static list, idles
 * so the loading dialog closes, then follows to VideoListActivity. With storage denied, Start must
 * reach neither the list nor a loading dialog.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import belriza.videobackgroundchanger.appdata.activities.VideoEditActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoListActivity;
import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import progress.LoadingDialog;
import tasks.LoadVideosTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Home's Start: storage permission, the device's videos newest first, a tap opens the editor. */
@RunWith(RobolectricTestRunner.class)
public class StartVideosTest {
    /**
     * The denied test answers the permission request with results in this same order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The media store's video table (_data, date_added), answering queries in the asked order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * create(null) gives an in-memory database, so each provider instance, and so each test,
         * starts with no rows.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE video (_data TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored and the caller's selection and sort order go to SQLite unchanged,
            // so the list order is whatever sort the app asks for.
            return db.query("video", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Rows go into the same table query reads; the given URI is returned as the new row's
            // URI.
            db.insert("video", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MediaProvider media;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Dexter keeps a static instance. Nulling it makes each test's permission request start
        // fresh, so no request from an earlier test carries over.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        media = Robolectric.buildContentProvider(MediaProvider.class).create(info).get();
        // Home is built after the provider exists, so any query it makes finds the table.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private void addVideo(String path, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("date_added", dateAdded);
        media.insert(null, row);
    }

    /** Start with storage granted: waits for the video task, then follows the loading step to the list. */
    private RecyclerView start() throws Exception {
        shadowOf(home.getApplication()).grantPermissions(STORAGE);
        // The loop compares references, not contents, so it stops once the task assigns a new
        // list, even an empty one.
        ArrayList<String> before = LoadVideosTask.videoPaths;
        home.findViewById(R.id.start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Waits at most 250 × 20 ms = 5 s. On timeout it falls through, and the dialog check below
        // fails instead.
        for (int i = 0; i < 250 && LoadVideosTask.videoPaths == before; i++) {
            Thread.sleep(20);
        }
        // Runs the task's result handling posted to the main looper, which closes the dialog and
        // starts the list.
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        VideoListActivity list = TestSupport.follow(home, VideoListActivity.class);
        return list.findViewById(R.id.rcv_video);
    }

    @Test
    public void startListsVideosNewestFirstAndTapOpensEditor() throws Exception {
        // date_added values 1000 and 2000 make newer.mp4 come first.
        addVideo("/sdcard/DCIM/older.mp4", 1000);
        addVideo("/sdcard/DCIM/newer.mp4", 2000);
        RecyclerView grid = start();
        assertEquals(2, grid.getChildCount());
        assertEquals("newer.mp4", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("older.mp4", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Tapping the second row must open the editor with that row's full path in the "path"
        // extra.
        grid.getChildAt(1).performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/older.mp4", edit.getStringExtra("path"));
    }

    @Test
    public void noVideosGiveAnEmptyList() throws Exception {
        RecyclerView grid = start();
        // With no rows, the adapter holds no items and no child views are laid out.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void deniedStoragePermissionOpensNothing() throws Exception {
        addVideo("/sdcard/DCIM/video.mp4", 1000);
        // Without a grant, Dexter asks by starting its own DexterActivity.
        home.findViewById(R.id.start).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), ask.getComponent().getClassName());
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, ask).setup().get();
        // Both permissions are denied, in the order STORAGE lists them.
        dexter.onRequestPermissionsResult(42, STORAGE,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestSupport.idle();
        // Drains every started intent; none may target the video list.
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains(VideoListActivity.class.getName()));
        }
        // No dialog was ever shown, so no loading dialog appeared.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
