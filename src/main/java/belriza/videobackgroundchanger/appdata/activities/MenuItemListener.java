/*
 * Handles picks from a row's popup menu. Delete opens a confirmation AlertDialog, and rename opens
 * a custom dialog whose buttons get RenameOkListener and RenameCancelListener. Share first scans
 * the file with MediaScannerConnection and leaves the actual sharing to ShareScanListener when the
 * scan completes. Every listener made here keeps a reference back to this object, which is how it
 * reaches the adapter and row position held by MoreClickListener.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.view.MenuItem;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import belriza.videobackgroundchanger.R;

final class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    final MoreClickListener moreListener;

    MenuItemListener(MoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_delete:
                // The adapter's context is the activity passed in by refreshVideos, which is what
                // the dialog is built on.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.moreListener.adapter.context);
                builder.setMessage("Are you sure to delete ?");
                builder.setCancelable(true);
                builder.setPositiveButton("DELETE", new DeleteConfirmListener(this));
                builder.setNegativeButton("CANCEL", new DeleteCancelListener(this));
                builder.create().show();
                break;
            case R.id.menu_rename:
                final Dialog dialog = new Dialog(this.moreListener.adapter.context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.rename_dialog);
                // Not cancelable, so the dialog closes only through its own buttons: Cancel, or OK
                // with a non-empty name.
                dialog.setCancelable(false);
                // Fully transparent, so only the layout's own background shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                final EditText nameField = ((EditText) dialog.findViewById(R.id.etRename));
                TextView okButton = (TextView) dialog.findViewById(R.id.ren_ok);
                TextView cancelButton = (TextView) dialog.findViewById(R.id.ren_cancel);
                okButton.setOnClickListener(new RenameOkListener(this, nameField, dialog));
                cancelButton.setOnClickListener(new RenameCancelListener(this, dialog));
                dialog.show();
                break;

            case R.id.menu_share:
                MyCreationActivity.VideoListAdapter adapter = this.moreListener.adapter;
                String path = adapter.paths.get(this.moreListener.position);
                // The share intent is built only in the scan callback, so sharing waits for the
                // scan to finish. Passing null MIME types lets the scanner infer them from the
                // file extension.
                MediaScannerConnection.scanFile(adapter.context, new String[]{path}, null, new ShareScanListener(adapter, path));
                break;

            default:
                break;
        }

        // Every branch falls through to here, so the click is never reported as handled.
        return false;
    }


}
