package belriza.videobackgroundchanger.appdata.activities;

import android.app.Dialog;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import belriza.videobackgroundchanger.R;

import java.io.File;

/**
 * Renames the selected row's video inside the folder to the entered name plus ".mp4".
 */
final class RenameOkListener implements View.OnClickListener {

    final MenuItemListener menuListener;
    final EditText nameField;
    final Dialog dialog;


    RenameOkListener(MenuItemListener menuListener,
                     EditText nameField,
                     Dialog dialog) {
        this.menuListener = menuListener;
        this.nameField = nameField;
        this.dialog = dialog;

    }

    @Override
    public final void onClick(View view) {
        // Blank input keeps the dialog open and shows an error on the field.
        if (TextUtils.isEmpty(nameField.getText().toString())) {
            this.nameField.setError("Please Enter File Name");
            return;
        }
        this.dialog.dismiss();
        File fileSave = new File(Environment.getExternalStorageDirectory() + "/" + menuListener.moreListener.adapter.context.getResources().getString(R.string.app_name)
                + "/" + menuListener.moreListener.adapter.context.getResources().getString(R.string.my_video) + "/");
        String extension = ".mp4";
        String oldName = null;
        if (fileSave.exists()) {
            // Looks for the file whose name equals the selected row's name, ignoring case. oldName
            // stays null if nothing matches, and then nothing is renamed.
            for (File file : fileSave.listFiles()) {
                if (file.isFile() && file.getName().contains(".mp4")) {
                    if (file.getName().equalsIgnoreCase(new File(menuListener.moreListener.adapter.paths.get(menuListener.moreListener.position)).getName())) {
                        oldName = file.getName();
                    }
                }
            }
            File fileFrom = oldName == null ? null : new File(fileSave, oldName);
            File fileTo = new File(fileSave, this.nameField.getText().toString().trim()
                    + extension);
            // Renames and reloads only when the source exists and no other file has the new name,
            // which would otherwise be overwritten. The renameTo result is not checked, and the
            // list reloads either way.
            if (fileTo.exists() && !fileTo.equals(fileFrom)) {
                Toast.makeText(menuListener.moreListener.adapter.context, "File Name Already Exists", Toast.LENGTH_SHORT).show();
            } else if (fileFrom != null && fileFrom.exists()) {
                fileFrom.renameTo(fileTo);
                menuListener.moreListener.adapter.activity.refreshVideos();
            }

        }
    }

}
