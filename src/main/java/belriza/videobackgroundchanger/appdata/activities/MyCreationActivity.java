/*
 * Lists the saved videos from the app's folder on external storage, newest first, in a
 * RecyclerView. onCreate wires the views and calls refreshVideos, which rescans the folder into
 * the static videoPaths list and attaches a fresh VideoListAdapter over it; the rename handler
 * calls refreshVideos again. Each bound row gets its file name, a duration, a Glide thumbnail, a
 * PlayClickListener and a MoreClickListener. The chosen path for playback travels to
 * VideoPlayActivity through the static selectedVideoPath, not through the intent.
 */
package belriza.videobackgroundchanger.appdata.activities;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.views.EmptyRecyclerView;
import belriza.videobackgroundchanger.appdata.views.RoundedImageView;
import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

public class MyCreationActivity extends AppCompatActivity {


    ImageView backButton;
    TextView titleView;

    private EmptyRecyclerView recyclerView;
    VideoListAdapter adapter;
    File[] videoFiles = null;
    /**
     * Static and replaced by each loadVideoFiles call. The adapter created right after holds this
     * same list object, so changes made through either are seen by both.
     */
    public static ArrayList<String> videoPaths;
    TextView emptyView;
    /**
     * Written by PlayClickListener just before VideoPlayActivity starts, and read there in
     * onCreate.
     */
    public static  String selectedVideoPath;

    /**
     * Needs recyclerView assigned first, which is why onCreate calls it last. Each call builds a
     * new adapter, so listeners made for earlier rows keep pointing at the previous adapter.
     */
    final void refreshVideos() {
        loadVideoFiles();
        adapter = new VideoListAdapter(this, videoPaths);
        recyclerView.setAdapter(adapter);
        // tell the list that its data changed
        adapter.notifyDataSetChanged();
    }

    private void loadVideoFiles() {
        videoPaths = new ArrayList<>();
        videoPaths.clear();
        // The folder is the app_name then my_video directory under external storage, the same path
        // RenameOkListener builds. If it is missing or not a directory, videoPaths stays empty.
        File folder = new File(Environment.getExternalStorageDirectory(),
                getResources().getString(R.string.app_name) + "/" + getResources().getString(R.string.my_video));
        if (folder.isDirectory()) {
            videoFiles = folder.listFiles();
            // newest files first
            Arrays.sort(videoFiles, new Comparator<File>() {
                @Override
                public final int compare(File f1, File f2) {
                    // Sorts by lastModified descending: a file stamped 2000 ms comes before one
                    // stamped 1000 ms. Equal stamps return 0, and the stable object sort keeps
                    // their listing order.
                    if (f1.lastModified() > f2.lastModified()) return -1;
                    else if (f1.lastModified() < f2.lastModified()) return 1;
                    return 0;
                }
            });
            for (File file : videoFiles) {
                videoPaths.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it;
        // finish closes this screen either way.
        Intent i = new Intent(MyCreationActivity.this, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_creation);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        emptyView = (TextView) findViewById(R.id.empty_view);
        this.recyclerView = ((EmptyRecyclerView) findViewById(R.id.recycler_view));

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Hands the empty_view text to the list so it can be shown when there are no rows.
        this.recyclerView.setEmptyView(emptyView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Runs last so the layout manager, animator and empty view are all in place before the
        // first adapter is attached.
        refreshVideos();

    }


    /**
     * Adapter over a list of absolute file paths. Its context is used for dialogs, Glide,
     * MediaPlayer and starting activities, and activity gives the rename handler a way back to
     * refreshVideos.
     */
    public final class VideoListAdapter extends RecyclerView.Adapter {
        final MyCreationActivity activity = MyCreationActivity.this;
        Context context;
        ArrayList<String> paths;

        VideoListAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public final int getItemCount() {
            return paths.size();
        }

        // creates the holder for one row
        @Override
        public  final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video_creation, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder modelHolder, final int position) {
            final VideoViewHolder holder = (VideoViewHolder) modelHolder;
            // Screen width in pixels, used below to scale the thumbnail's corner radius.
            int width = this.context.getResources().getDisplayMetrics().widthPixels;

            holder.nameView.setText(new File(paths.get(position)).getName());
            try {
                // MediaPlayer.create returns null for a file it cannot open. getDuration then
                // throws, the catch handles it, and the duration text is cleared. The player is
                // released once its duration is read.
                MediaPlayer player = MediaPlayer.create(this.context, Uri.parse(paths.get(position)));
                holder.duration = player.getDuration();
                player.release();
                // Formats the duration as minutes:seconds without zero padding. For 125000 ms,
                // toMinutes gives 2 and toSeconds gives 125 − 120 = 5, so the text is "2:5 ".
                holder.durationView.setText(String.format("%d:%d ",
                        TimeUnit.MILLISECONDS.toMinutes(holder.duration),
                        TimeUnit.MILLISECONDS.toSeconds(holder.duration) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(holder.duration))));
            } catch (Exception e) {
                e.printStackTrace();
                holder.durationView.setText("");
            }
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this.context).load(paths.get(position)).apply(RequestOptions.centerCropTransform()).into(holder.thumbnail);
            // Scales the radius against a 1080-pixel-wide reference with integer math: 12 px at
            // 1080 wide, and 720 * 12 / 1080 = 8 px at 720 wide.
            holder.thumbnail.setCornerRadius(width*12/1080);
            // Both listeners capture the position at bind time. A tap on the whole row plays the
            // video, and a tap on layLast opens the menu.
            holder.itemView.setOnClickListener(new PlayClickListener(this, position));
            holder.lastLayout.setOnClickListener(new MoreClickListener(this, position));
        }

        final class VideoViewHolder extends RecyclerView.ViewHolder {

            RoundedImageView thumbnail;
            RelativeLayout lastLayout;
            TextView nameView, durationView;
            /**
             * Milliseconds of the file bound most recently, kept only for the formatting above.
             */
            int duration;

            VideoViewHolder(View convertView) {
                super(convertView);

                this.thumbnail = ((RoundedImageView) convertView.findViewById(R.id.ivthumbnail));
                this.lastLayout = ((RelativeLayout) convertView.findViewById(R.id.layLast));
                this.nameView = ((TextView) convertView.findViewById(R.id.tvVideoName));
                this.durationView = ((TextView) convertView.findViewById(R.id.tvDuration));
            }
        }

    }

}
