package state;

import android.graphics.Bitmap;

/**
 * Statics shared by the editing screens for one session. The mask arrays are indexed like
 * VideoEditActivity.maskViews; -1 means no pattern or background is chosen.
 */
public final class EditState {
    public static Bitmap[] maskBitmaps = new Bitmap[100];
    public static int[] alphaValues = new int[100];
    public static int[] blurValues = new int[100];
    public static int textColorIndex = -1;
    public static int textFontIndex = -1;
    public static int selectedPatternIndex = -1;
    public static int selectedBackgroundIndex = -1;
    public static int blurStyle = 0;
}
