/*
 * Cancel button of the rename dialog: it only dismisses the dialog, and no file is touched.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.app.Dialog;
import android.view.View;

final class RenameCancelListener implements View.OnClickListener {

    final MenuItemListener menuListener;
    final Dialog dialog;

    RenameCancelListener(MenuItemListener menuListener,
                         Dialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

}
