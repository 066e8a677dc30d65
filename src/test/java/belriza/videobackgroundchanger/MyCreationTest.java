/*
 * Tests MyCreationActivity against real files. Each test creates empty files in the folder the
 * activity lists and gives each path a duration in ShadowMediaPlayer. It opens the activity, idles
 * the main looper, and then drives rows by click or through their popup menu. ScanAtOnce replaces
 * MediaScannerConnection.scanFile so that the completion callback runs inside the triggering call.
 * The checks cover row order, duration text, empty-view visibility, file-system results of delete
 * and rename, and the contents of the share intent.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import belriza.videobackgroundchanger.appdata.activities.MyCreationActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoPlayActivity;

import common.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** My Creation: the saved videos' list and each row's play, delete, rename and share. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyCreationTest.ScanAtOnce.class)
public class MyCreationTest {
    /** The media scanner answers at once, as it does once the file is indexed. */
    @Implements(MediaScannerConnection.class)
    public static class ScanAtOnce {
        /**
         * Reports only paths[0], with a null Uri, before returning. paths must hold at least one
         * entry and listener must be non-null, or this throws.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] types,
                MediaScannerConnection.OnScanCompletedListener listener) {
            listener.onScanCompleted(paths[0], null);
        }
    }

    /**
     * Each test gets a fresh instance of this field; the folder on disk is created lazily by
     * video().
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Video Background Changer/My Video");

    /**
     * mkdirs returns false when the folder already exists, which is harmless because the result is
     * ignored.
     */
    private File video(String name, long modified, int durationMs) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        file.createNewFile();
        // The modification time, in milliseconds, is what the tests expect the list to sort by,
        // newest first.
        file.setLastModified(modified);
        // Registers the duration under the file's absolute path, so a ShadowMediaPlayer given that
        // path reports durationMs. The second MediaInfo argument is a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    private static MyCreationActivity open() {
        // setupActivity runs create, start and resume; the idle that follows runs whatever
        // start-up posted to the main looper before any check reads the views.
        MyCreationActivity activity = Robolectric.setupActivity(MyCreationActivity.class);
        TestSupport.idle();
        return activity;
    }

    private static RecyclerView list(MyCreationActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens row {@code position}'s menu and picks {@code item}. */
    private static void menu(MyCreationActivity activity, int position, int item) {
        // position is a RecyclerView child index, i.e. the on-screen row order. layLast is the
        // view whose click is expected to show the popup.
        list(activity).getChildAt(position).findViewById(R.id.layLast).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly rather than clicking a menu view. If the activity
        // registered no listener, this line throws a NullPointerException.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        TestSupport.idle();
    }

    @Test
    public void listsNewestFirstWithDurations() throws Exception {
        // Opened before any file exists, so the folder is absent and the empty view must replace
        // the list.
        MyCreationActivity empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, list(empty).getVisibility());

        // Times 100 000, 300 000 and 200 000 make the order new, mid, old. The durations are 125
        // s, 59 s and 3600 s.
        video("old.mp4", 100_000, 125_000);
        video("new.mp4", 300_000, 59_000);
        video("mid.mp4", 200_000, 3_600_000);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the loop below can check that
        // each one was released.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MyCreationActivity activity = open();
        // Each row's player, there only to read the duration, is released.
        assertTrue(players.size() >= 3);
        for (ShadowMediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
        RecyclerView list = list(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(3, list.getChildCount());
        // Durations show as minutes:seconds with no zero padding, no hour field and a trailing
        // space. For example, 59 000 ms gives "0:59 ", 3 600 000 ms gives "60:0 " and 125 000 ms
        // gives "2:5 ".
        String[][] rows = {{"new.mp4", "0:59 "}, {"mid.mp4", "60:0 "}, {"old.mp4", "2:5 "}};
        for (int i = 0; i < 3; i++) {
            assertEquals(rows[i][0], text(list.getChildAt(i), R.id.tvVideoName));
            assertEquals(rows[i][1], text(list.getChildAt(i), R.id.tvDuration));
        }
    }

    @Test
    public void tapPlaysThatVideo() throws Exception {
        video("a.mp4", 100_000, 1000);
        File b = video("b.mp4", 200_000, 1000);
        MyCreationActivity activity = open();
        // b has the later time, so it is row 0.
        list(activity).getChildAt(0).performClick();
        VideoPlayActivity player = TestSupport.follow(activity, VideoPlayActivity.class);
        ShadowVideoView video = Shadow.extract((VideoView) player.findViewById(R.id.videoView));
        // The video view is given the file's absolute path as its URI string, and playback has
        // started.
        assertEquals(b.getAbsolutePath(), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        File a = video("a.mp4", 100_000, 1000);
        File b = video("b.mp4", 200_000, 1000);
        MyCreationActivity activity = open();

        // Row 0 is b, the newer file. The positive button confirms the delete, and idling lets the
        // list refresh.
        menu(activity, 0, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(1, list(activity).getChildCount());
        assertEquals("a.mp4", text(list(activity).getChildAt(0), R.id.tvVideoName));

        // Deleting the last remaining row brings the empty view back.
        menu(activity, 0, R.id.menu_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void renameNeedsANameThenRenamesFileAndRow() throws Exception {
        // notes.txt has the oldest time, so it sits last, at row 2, beside the two .mp4 files.
        File notes = video("notes.txt", 50_000, 1000);
        File a = video("a.mp4", 100_000, 1000);
        File b = video("b.mp4", 200_000, 1000);
        MyCreationActivity activity = open();
        menu(activity, 0, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etRename);

        // With an empty name, OK sets an error on the field and leaves the dialog open.
        dialog.findViewById(R.id.ren_ok).performClick();
        assertEquals("Please Enter File Name", name.getError().toString());
        assertTrue(dialog.isShowing());

        // The name is typed without an extension, and the file gets ".mp4" appended. renameTo
        // keeps b's time, so holiday.mp4 stays at row 0.
        name.setText("holiday");
        dialog.findViewById(R.id.ren_ok).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
        assertFalse(b.exists());
        assertTrue(new File(folder, "holiday.mp4").exists());
        assertEquals("holiday.mp4", text(list(activity).getChildAt(0), R.id.tvVideoName));

        // A name that another video has leaves both videos as they are.
        rename(activity, 0, "a");
        assertTrue(new File(folder, "holiday.mp4").exists());
        assertTrue(a.exists());
        // A listed file that is no .mp4 is not renamed.
        rename(activity, 2, "memo");
        assertTrue(notes.exists());
        assertFalse(new File(folder, "memo.mp4").exists());
    }

    /**
     * Unlike the test above, this helper does not check whether the dialog closed.
     */
    private static void rename(MyCreationActivity activity, int position, String name) {
        menu(activity, position, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etRename)).setText(name);
        dialog.findViewById(R.id.ren_ok).performClick();
        TestSupport.idle();
    }

    @Test
    public void shareSendsTheVideoThroughTheFileProvider() throws Exception {
        video("a.mp4", 100_000, 1000);
        MyCreationActivity activity = open();
        menu(activity, 0, R.id.menu_share);
        // The activity starts a chooser whose EXTRA_INTENT carries the actual send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("content://belriza.videobackgroundchanger.provider", stream.getScheme() + "://" + stream.getAuthority());
        // Only the path's end is checked, because the prefix depends on how the provider maps its
        // roots.
        assertTrue(stream.getPath().endsWith("/Video Background Changer/My Video/a.mp4"));
        // Only the start is checked; any text the app appends after AppConfig.shareText is not.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppConfig.shareText));
    }
}
