/*
 * Positive-button handler for the delete confirmation. It deletes the file behind the chosen row,
 * drops that path from the adapter's list and redraws the list.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final MenuItemListener menuListener;

    DeleteConfirmListener(MenuItemListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    @SuppressLint("WrongConstant")
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The adapter and row position come from the MoreClickListener reached through
        // MenuItemListener, and were fixed when the row was bound.
        MyCreationActivity.VideoListAdapter adapter = this.menuListener.moreListener.adapter;
        File file = new File(adapter.paths.get(this.menuListener.moreListener.position));
        if (file.exists()) {
            file.delete();
        }
        // Removes by path string, not by index, so the first equal entry goes. After refreshVideos
        // this list is the same object as MyCreationActivity.videoPaths, so both see the removal.
        adapter.paths.remove(adapter.paths.get(this.menuListener.moreListener.position));

        adapter.notifyDataSetChanged();

    }

}
