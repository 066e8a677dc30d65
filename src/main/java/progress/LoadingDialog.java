/*
 * The caller must set indicator before the dialog shows, since onStart makes it the whole content.
 * The window background is made transparent so only the indicator is visible.
 */
package progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Untitled, see-through dialog that shows its indicator while work goes on.
 */
public class LoadingDialog extends Dialog {
    public LoadingIndicator indicator;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this is done in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(indicator);
    }
}
