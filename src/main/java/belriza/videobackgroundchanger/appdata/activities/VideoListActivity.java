/*
 * Two-column RecyclerView over the video paths that LoadVideosTask.videoPaths holds when onCreate
 * runs. Each cell loads a thumbnail from the file path with Glide and shows the file name. A tap
 * opens VideoEditActivity with the path under the extra key "path". The adapter keeps the list it
 * was given. LoadVideosTask replaces the static with a new list instead of filling the old one, so
 * a load that finishes later does not reach this grid.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import belriza.videobackgroundchanger.R;
import tasks.LoadVideosTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid of the device's videos; a tap opens the editor on that video.
 */
public class VideoListActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        RecyclerView grid = (RecyclerView) findViewById(R.id.rcv_video);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        // The list reference is read once here; a later reassignment of videoPaths is not picked
        // up.
        grid.setAdapter(new VideoAdapter(LoadVideosTask.videoPaths));
    }

    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
        /**
         * Both the count and each bind read this same list.
         */
        final ArrayList<String> paths;

        VideoAdapter(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent without attaching; RecyclerView adds the row itself.
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // Final so the click listener keeps the path bound now, even after the holder is
            // recycled.
            final String path = paths.get(position);
            Glide.with(VideoListActivity.this).load(path).into(holder.thumbnail);
            // Only the last path segment is shown, e.g. "/storage/a/clip.mp4" shows "clip.mp4".
            holder.name.setText(new File(path).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full path travels to the editor as a string extra.
                    startActivity(new Intent(VideoListActivity.this, VideoEditActivity.class).putExtra("path", path));
                }
            });
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView name;

            Holder(View view) {
                super(view);
                thumbnail = (ImageView) view.findViewById(R.id.img_thumb);
                name = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
