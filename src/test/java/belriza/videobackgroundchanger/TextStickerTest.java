/*
 * Tests TextStickerActivity. The add-text dialog opens with the activity, and withText fills it
 * and confirms it. The other tests then open a panel by clicking its icon and pick a cell from
 * that panel's RecyclerView. EditState's static selection fields persist across activities, so
 * each test starts them at -1, -1 and 0. Checks cover the text view's paint, shader and
 * background, the reset icons, the radio images, the result code and the bitmap Done leaves in
 * resultBitmap. Native graphics mode lets text be measured and pixels be read.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import state.EditState;

/** The text sticker editor: text, fonts, patterns, backgrounds, blur styles, leaving and Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {
    @Before
    public void resetEditState() {
        // -1 means nothing is selected. blurStyle 0 matches the first blur layout, layout_normal.
        EditState.selectedPatternIndex = -1;
        EditState.selectedBackgroundIndex = -1;
        EditState.blurStyle = 0;
    }

    /** Opens the editor and types {@code text} into the add-text dialog that opens with it. */
    static TextStickerActivity withText(String text) {
        TextStickerActivity activity = Robolectric.setupActivity(TextStickerActivity.class);
        TestSupport.idle();
        // The dialog opened during setup is the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add)).setText(text);
        dialog.findViewById(R.id.cardOk).performClick();
        TestSupport.idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    static View cell(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        // This returns null for a position not currently laid out, so asking for an off-screen
        // cell throws a NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resId(Activity activity, int imageView) {
        // Reads the resource ID the image view's drawable was created from, which is how the radio
        // images are told apart.
        return shadowOf(((ImageView) activity.findViewById(imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addTextDialogNeedsText() {
        TextStickerActivity activity = Robolectric.setupActivity(TextStickerActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cardOk).performClick();
        // With an empty field, OK only shows a toast and keeps the dialog open.
        assertEquals("Please add text first", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.et_add)).setText("Hello");
        dialog.findViewById(R.id.cardOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Hello", activity.textView.getText().toString());
    }

    @Test
    public void fontCellSetsThatFont() {
        TextStickerActivity activity = withText("Hello");
        for (int i = 0; i < activity.fontNames.length; i++) {
            cell(activity, R.id.rcv_style, i).performClick();
            TestSupport.idle();
            // A copy of the live paint with the expected typeface measures a string of wide and
            // narrow letters. Equal widths within 0.01 show the font was applied without comparing
            // Typeface objects.
            Paint expected = new Paint(activity.textView.getPaint());
            expected.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + activity.fontNames[i]));
            assertEquals(expected.measureText("Hello WWW iii"),
                    activity.textView.getPaint().measureText("Hello WWW iii"), 0.01f);
        }
    }

    @Test
    public void patternAndItsClear() {
        TextStickerActivity activity = withText("Hello");
        click(activity, R.id.img_pattern);
        cell(activity, R.id.rcv_pattern, 2).performClick();
        TestSupport.idle();
        // The pattern is applied as a BitmapShader on the paint. While it is set, the reset icon
        // hides and the chosen cell shows its img1 mark.
        assertTrue(activity.textView.getPaint().getShader() instanceof BitmapShader);
        assertEquals(View.GONE, activity.patternResetIcon.getVisibility());
        assertEquals(2, EditState.selectedPatternIndex);
        assertEquals(View.VISIBLE, cell(activity, R.id.rcv_pattern, 2).findViewById(R.id.img1).getVisibility());

        // img_pattern_0 removes the shader, clears the index to -1 and hides the cell's mark.
        click(activity, R.id.img_pattern_0);
        assertNull(activity.textView.getPaint().getShader());
        assertEquals(-1, EditState.selectedPatternIndex);
        assertEquals(View.VISIBLE, activity.patternResetIcon.getVisibility());
        assertEquals(View.GONE, cell(activity, R.id.rcv_pattern, 2).findViewById(R.id.img1).getVisibility());
    }

    @Test
    public void backgroundAndItsClear() {
        TextStickerActivity activity = withText("Hello");
        click(activity, R.id.img_bg);
        cell(activity, R.id.rcv_bg, 3).performClick();
        TestSupport.idle();
        // Cell 3 sets the bg_3 drawable as the text background and records index 3.
        assertEquals(R.drawable.bg_3, shadowOf(activity.textView.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.bgResetIcon.getVisibility());
        assertEquals(3, EditState.selectedBackgroundIndex);

        click(activity, R.id.img_bg_0);
        // Clearing sets a ColorDrawable with colour 0, fully transparent, instead of removing the
        // background.
        assertEquals(0, ((ColorDrawable) activity.textView.getBackground()).getColor());
        assertEquals(-1, EditState.selectedBackgroundIndex);
        assertEquals(View.VISIBLE, activity.bgResetIcon.getVisibility());
    }

    @Test
    public void blurStyleRadios() {
        int[] layouts = {R.id.layout_normal, R.id.layout_solid, R.id.layout_outer, R.id.layout_inner};
        int[] radios = {R.id.img_normal, R.id.img_solid, R.id.img_outer, R.id.img_inner};
        TextStickerActivity activity = withText("Hello");
        click(activity, R.id.img_blur);
        // Each click must select exactly one radio, the one with the same index, and store that
        // index as blurStyle.
        for (int i = 0; i < 4; i++) {
            click(activity, layouts[i]);
            assertEquals(i, EditState.blurStyle);
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j ? R.drawable.radio_press : R.drawable.radio_unpress, resId(activity, radios[j]));
            }
        }
        // EditState outlives the screen: the next sticker's blur panel shows inner chosen.
        TextStickerActivity next = withText("Again");
        click(next, R.id.img_blur);
        // The loop left blurStyle at 3, the inner layout, and the new activity reads it on opening
        // the panel.
        assertEquals(R.drawable.radio_unpress, resId(next, R.id.img_normal));
        assertEquals(R.drawable.radio_press, resId(next, R.id.img_inner));
    }

    @Test
    public void leavingResetsPatternAndBackground() {
        TextStickerActivity activity = withText("Hello");
        click(activity, R.id.img_pattern);
        cell(activity, R.id.rcv_pattern, 1).performClick();
        click(activity, R.id.img_bg);
        cell(activity, R.id.rcv_bg, 1).performClick();
        // Back resets both indexes to -1 and finishes with RESULT_CANCELED, even with a pattern
        // and background chosen.
        click(activity, R.id.img_back);
        assertEquals(-1, EditState.selectedPatternIndex);
        assertEquals(-1, EditState.selectedBackgroundIndex);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneReturnsTheTextAsABitmap() {
        TextStickerActivity activity = withText("Hello");
        TextView text = activity.textView;
        click(activity, R.id.img_done);
        assertEquals(text.getWidth(), TextStickerActivity.resultBitmap.getWidth());
        assertEquals(text.getHeight(), TextStickerActivity.resultBitmap.getHeight());
        // One int per pixel, row stride equal to the width.
        int[] pixels = new int[text.getWidth() * text.getHeight()];
        TextStickerActivity.resultBitmap.getPixels(pixels, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        boolean drawn = false;
        for (int pixel : pixels) {
            // Looks for at least one fully opaque black pixel, which shows the text itself was
            // drawn into the bitmap.
            drawn |= pixel == 0xFF000000;
        }
        assertTrue("the black text is drawn", drawn);
        // Done finishes with RESULT_OK, leaving the bitmap in the static resultBitmap for the
        // caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
