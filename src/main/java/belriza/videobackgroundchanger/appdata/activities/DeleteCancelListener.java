/*
 * Negative-button handler for the delete confirmation dialog built in MenuItemListener. It only
 * cancels the dialog and leaves the file and the list untouched.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {

    final MenuItemListener menuListener;

    DeleteCancelListener(MenuItemListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
