/*
 * Covers two dependencies of the editors. The first is the colour picker dialog opened from the
 * text sticker editor, whose pick must reach the text colour. The second is the video editor when
 * no ffmpeg binary can be found at FfmpegPath.searchPath. Native graphics mode makes views and
 * text render as on a device.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ViewGroup;

import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoEditActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.FfmpegPath;

/** The stand-ins as the app meets them: the colour picker, no ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInsTest {
    @Test
    public void pickedColourReachesTheText() {
        TextStickerActivity activity = TextStickerTest.withText("Hello");
        TextStickerTest.click(activity, R.id.img_font_color);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) picker.findViewById(android.R.id.content);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(3).performClick();
        TestSupport.idle();
        assertEquals(Color.RED, activity.textView.getCurrentTextColor());
        // Picking a colour also closes the picker.
        assertTrue(!picker.isShowing());
    }

    @Test
    public void withoutFfmpegTheEditorSaysDeviceNotSupported() throws Exception {
        // searchPath is a static field that every test in the JVM shares, so it is saved here and
        // restored in finally. An empty temporary directory leaves nothing for the editor to find.
        String path = FfmpegPath.searchPath;
        FfmpegPath.searchPath = Files.createTempDirectory("noffmpeg").toString();
        try {
            VideoEditActivity editor = Robolectric.setupActivity(VideoEditActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Device Not Supported", shadowOf(dialog).getTitle().toString());
            // Confirming the dialog finishes the editor.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertTrue(editor.isFinishing());
        } finally {
            FfmpegPath.searchPath = path;
        }
    }
}
