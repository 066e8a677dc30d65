package listeners;

import android.view.MotionEvent;
import android.view.View;

import belriza.videobackgroundchanger.appdata.activities.VideoEditActivity;

/**
 * Moves and scales a mask overlay: one finger drags it, two fingers pinch it.
 */
public class TouchListener implements View.OnTouchListener {

    private float lastX, lastY, startSpacing, startScale;
    private boolean rebase;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                VideoEditActivity.currentView(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left behind may not be the one tracked by the raw coordinates.
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpacing > 0) {
                        float scale = startScale * spacing(view, event) / startSpacing;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    break;
                }
                if (!rebase) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                break;
        }
        if (event.getPointerCount() == 1) {
            rebase = false;
            lastX = event.getRawX();
            lastY = event.getRawY();
        }
        return true;
    }

    // Event coordinates are local to the scaled view, so the view's scale turns them into screen pixels.
    private static float spacing(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy) * view.getScaleX();
    }
}
