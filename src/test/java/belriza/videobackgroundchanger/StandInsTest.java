package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoEditActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import utils.FfmpegPath;

/** The stand-ins as the app meets them: the crop window, the colour picker, no ffmpeg. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandInsTest {
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Asserts that {@code crop} is the 100x50 source's pixels from (left, top), rgb(x, y, 0). */
    private static void assertPixels(Bitmap crop, int left, int top, int width, int height) {
        assertEquals(width, crop.getWidth());
        assertEquals(height, crop.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                assertEquals(Color.rgb(left + x, top + y, 0), crop.getPixel(x, y));
            }
        }
    }

    @Test
    public void cropWindowDragsAndCropsThePixelsUnderIt() {
        Bitmap source = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 100; x++) {
                source.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        CropImageView crop = new CropImageView(RuntimeEnvironment.getApplication());
        crop.setImageBitmap(source);
        crop.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 200, 100);
        crop.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertPixels(crop.getCroppedImage(), 0, 0, 100, 50);

        // The image is shown twice its size: the bottom-right corner to (120, 80) is (60, 40).
        drag(crop, 199, 99, 120, 80);
        assertPixels(crop.getCroppedImage(), 0, 0, 60, 40);
        // Inside moves the window by half the finger's way, and not past the image's edge.
        drag(crop, 50, 50, 60, 56);
        assertPixels(crop.getCroppedImage(), 5, 3, 60, 40);
        drag(crop, 50, 50, 500, 500);
        assertPixels(crop.getCroppedImage(), 40, 10, 60, 40);
    }

    @Test
    public void pickedColourReachesTheText() {
        TextStickerActivity activity = TextStickerTest.withText("Hello");
        TextStickerTest.click(activity, R.id.img_font_color);
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup swatches = (ViewGroup) picker.findViewById(android.R.id.content);
        ((ViewGroup) swatches.getChildAt(0)).getChildAt(3).performClick();
        TestSupport.idle();
        assertEquals(Color.RED, activity.textView.getCurrentTextColor());
        assertTrue(!picker.isShowing());
    }

    @Test
    public void withoutFfmpegTheEditorSaysDeviceNotSupported() throws Exception {
        String path = FfmpegPath.searchPath;
        FfmpegPath.searchPath = Files.createTempDirectory("noffmpeg").toString();
        try {
            VideoEditActivity editor = Robolectric.setupActivity(VideoEditActivity.class);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Device Not Supported", shadowOf(dialog).getTitle().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.idle();
            assertTrue(editor.isFinishing());
        } finally {
            FfmpegPath.searchPath = path;
        }
    }
}
