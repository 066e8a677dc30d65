/*
 * Click handler for a row's "more" area. It builds a popup anchored to the tapped view, inflates
 * menu_more and routes item picks to MenuItemListener. The adapter and position stored here are
 * what every later menu action reads.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.view.View;
import android.widget.PopupMenu;

import belriza.videobackgroundchanger.R;

final class MoreClickListener implements View.OnClickListener {

    final MyCreationActivity.VideoListAdapter adapter;
    final int position;

    MoreClickListener(MyCreationActivity.VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(this.adapter.context, view);
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));
        popupMenu.inflate(R.menu.menu_more);
        popupMenu.show();
    }
}
