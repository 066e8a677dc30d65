/*
 * Row tap handler: stores the row's path in MyCreationActivity.selectedVideoPath and opens
 * VideoPlayActivity, which reads that static field rather than intent extras.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.content.Intent;
import android.view.View;

final class PlayClickListener implements View.OnClickListener {


    final MyCreationActivity.VideoListAdapter adapter;
    final int position;

    PlayClickListener(MyCreationActivity.VideoListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // Set before startActivity so the path is in place when VideoPlayActivity.onCreate reads
        // it.
        MyCreationActivity.selectedVideoPath = this.adapter.paths.get(this.position);
        this.adapter.context.startActivity(new Intent(this.adapter.context, VideoPlayActivity.class));
    }


}
