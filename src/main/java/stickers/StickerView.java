/*
 * Holds one bitmap drawn through a Matrix that maps bitmap pixels to view coordinates. On the
 * first draw after layout, the bitmap is centred and shrunk to fit, and from then on only touches
 * change the matrix. One finger translates it and two fingers scale it about its mapped centre.
 * bounds is recomputed from the matrix wherever hit tests or the frame need it. In edit mode, a
 * touch down on the handle calls the listener. A touch down on the bitmap enters edit mode, and
 * one elsewhere returns false so the gesture goes to views beneath. Edit mode is only left through
 * setInEdit(false) from outside.
 */
package stickers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A movable, scalable bitmap laid over the whole canvas. In edit mode it shows a frame and a
 * delete handle at the frame's top-left corner.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();
    }

    /**
     * Holds all placement: the initial fit plus every later postTranslate and postScale.
     */
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF bounds = new RectF();
    /**
     * 12 dp in pixels, e.g. density 2 gives a 24 px handle and a 4 px stroke.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * placed makes the initial fit run once; setBitmap does not reset it, so a new bitmap keeps
     * the current matrix.
     */
    private boolean inEdit, placed;
    private OperationListener listener;
    /**
     * lastX and lastY hold the previous pointer position for drag deltas; lastSpacing holds the
     * previous finger distance for pinch ratios.
     */
    private float lastX, lastY, lastSpacing;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handleRadius / 6);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        // Waits for layout; before it the view has no size to fit against.
        if (!placed && getWidth() > 0) {
            // Centred, and shrunk to fit if larger than the view.
            float scale = Math.min(1, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            placed = true;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        if (!inEdit) return;
        // The frame follows the current matrix, so it tracks drags and pinches.
        mapBounds();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(bounds, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The handle is centred on the frame's top-left corner, so half of it lies outside the
        // bitmap.
        canvas.drawCircle(bounds.left, bounds.top, handleRadius, paint);
        paint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        // Two diagonals, each spanning handleRadius across, draw an X on the handle.
        canvas.drawLine(bounds.left - d, bounds.top - d, bounds.left + d, bounds.top + d, paint);
        canvas.drawLine(bounds.left - d, bounds.top + d, bounds.left + d, bounds.top - d, paint);
    }

    private void mapBounds() {
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapBounds();
                // Tested before the bounds check because the handle reaches outside the bitmap; a
                // hit is any point within handleRadius of the corner.
                if (inEdit && Math.hypot(x - bounds.left, y - bounds.top) <= handleRadius) {
                    if (listener != null) listener.onDeleteClick();
                    return true;
                }
                // Touches outside the bitmap go on to the views beneath.
                if (!bounds.contains(x, y)) return false;
                // Returning true from the down event, at the end, makes this view receive the rest
                // of the gesture.
                setInEdit(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Starting distance for the pinch.
                lastSpacing = spacing(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Keep dragging with the finger that stays down.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(rest);
                y = event.getY(rest);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float spacing = spacing(event);
                    // Guards the division; e.g. fingers going from 200 px to 300 px apart scale by
                    // 1.5 about the bitmap's current centre.
                    if (lastSpacing > 0) {
                        mapBounds();
                        float scale = spacing / lastSpacing;
                        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY());
                    }
                    // Updated on each move, so each step scales relative to the last one, not to
                    // the start.
                    lastSpacing = spacing;
                } else {
                    // event.getX() reads the first pointer, so the drag follows it.
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                invalidate();
                break;
        }
        // Set after every event, including the down, so the first move measures from where the
        // finger landed.
        lastX = x;
        lastY = y;
        return true;
    }

    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers only.
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
