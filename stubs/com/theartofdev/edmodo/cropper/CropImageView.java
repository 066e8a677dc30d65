// Stand-in for the image cropping library's view: the bitmap fitted in the view with a crop window the user drags.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.bitmap.BitmapUtils;

public class CropImageView extends View {
    private static final int NONE = -1, MOVE = 4;
    private final Paint paint = new Paint();
    private final float handle;
    // The crop window, in bitmap pixels.
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private Rect image;
    private int mode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handle = 24 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(handle / 8);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The window starts as the whole bitmap; by default the library starts it with a margin
        // inside the image.
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public Bitmap getCroppedImage() {
        Rect r = new Rect();
        window.round(r);
        Bitmap cropped = Bitmap.createBitmap(Math.max(1, r.width()), Math.max(1, r.height()), Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(bitmap, -r.left, -r.top, null);
        return cropped;
    }

    private float scale() {
        return image.width() / (float) bitmap.getWidth();
    }

    private RectF windowInView() {
        float s = scale();
        return new RectF(image.left + window.left * s, image.top + window.top * s,
                image.left + window.right * s, image.top + window.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        image = BitmapUtils.computeFitCenterRect(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
        canvas.drawBitmap(bitmap, null, image, null);
        RectF frame = windowInView();
        canvas.save();
        canvas.clipRect(frame, Region.Op.DIFFERENCE);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawRect(image, paint);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    /**
     * Only the corners and the inside of the window can be dragged here; the library also drags
     * single edges.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null) {
            return false;
        }
        float x = event.getX(), y = event.getY(), s = scale();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Corners are numbered 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
            RectF frame = windowInView();
            mode = frame.contains(x, y) ? MOVE : NONE;
            for (int i = 0; i < 4; i++) {
                float cx = (i & 1) == 0 ? frame.left : frame.right, cy = i < 2 ? frame.top : frame.bottom;
                if (Math.abs(x - cx) < handle && Math.abs(y - cy) < handle) {
                    mode = i;
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mode == MOVE) {
            float dx = Math.max(-window.left, Math.min((x - lastX) / s, bitmap.getWidth() - window.right));
            float dy = Math.max(-window.top, Math.min((y - lastY) / s, bitmap.getHeight() - window.bottom));
            window.offset(dx, dy);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mode != NONE) {
            float bx = (x - image.left) / s, by = (y - image.top) / s;
            float minW = Math.min(2 * handle / s, bitmap.getWidth()), minH = Math.min(2 * handle / s, bitmap.getHeight());
            if ((mode & 1) == 0) {
                window.left = Math.max(0, Math.min(bx, window.right - minW));
            } else {
                window.right = Math.min(bitmap.getWidth(), Math.max(bx, window.left + minW));
            }
            if (mode < 2) {
                window.top = Math.max(0, Math.min(by, window.bottom - minH));
            } else {
                window.bottom = Math.min(bitmap.getHeight(), Math.max(by, window.top + minH));
            }
        }
        lastX = x;
        lastY = y;
        invalidate();
        return mode != NONE;
    }
}
