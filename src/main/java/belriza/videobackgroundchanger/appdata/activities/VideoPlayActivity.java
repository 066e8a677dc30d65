/*
 * Plays the video whose path MyCreationActivity.selectedVideoPath holds, in a VideoView with a
 * MediaController for play, pause and seek. The path is copied into videoPath in onCreate. Nothing
 * is read from the launching intent beyond checking that it is not null.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import belriza.videobackgroundchanger.R;

public class VideoPlayActivity extends AppCompatActivity {

   String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);


        // An exception here, such as a missing path, is logged and told to the user; the screen
        // stays without playback.
        try {
            // Only the presence of an intent is checked; the path itself comes from the static
            // field.
            if (getIntent() != null) {


                videoPath = MyCreationActivity.selectedVideoPath;

                VideoView videoView = (VideoView) findViewById(R.id.videoView);

                MediaController mediaController = new
                        MediaController(VideoPlayActivity.this);
                // Anchoring places the controller's bar over the video view.
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                // VideoView prepares asynchronously, so an unreadable file is reported through the
                // player's own error handling, not through the catch below.
                videoView.setVideoURI(Uri.parse(videoPath));
                videoView.requestFocus();
                // May be called before preparation ends; VideoView begins playback once the video
                // is prepared.
                videoView.start();
            }
        } catch (Exception e) {
            Log.e("VideoPlayActivity", "cannot play " + videoPath, e);
            Toast.makeText(this, "Video Not Found", Toast.LENGTH_SHORT).show();
        }
    }
}
