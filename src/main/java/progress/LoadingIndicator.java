/*
 * ProgressBar switched to indeterminate at construction, so it animates without a progress value.
 */
package progress;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Indeterminate spinner shown by LoadingDialog.
 */
public class LoadingIndicator extends ProgressBar {
    public LoadingIndicator(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
