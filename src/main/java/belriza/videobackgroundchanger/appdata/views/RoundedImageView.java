/*
 * Each draw rebuilds a rounded-rectangle path the size of the view and clips the canvas to it.
 * ImageView then draws inside the clip, and the canvas is restored. The radius starts at 0, giving
 * square corners until setCornerRadius is called. The path and rect are fields and are reused, so
 * onDraw allocates nothing.
 */
package belriza.videobackgroundchanger.appdata.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadius(float r) {
        radius = r;
        // Redraws so the next onDraw uses the new radius.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The clip covers the whole view, padding included.
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from applying to anything drawn after this view.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
