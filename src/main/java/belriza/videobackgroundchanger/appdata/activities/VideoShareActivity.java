/*
 * Fullscreen player for the path passed in the "videopath" extra, which starts at once. The share
 * button sends the video through the chooser as a content URI from FileProvider, with text built
 * from AppConfig. The back button and the system back both go through onBackPressed. That starts
 * Home with CLEAR_TOP and finishes this screen.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;
import common.AppConfig;

import java.io.File;

/**
 * Plays the video just saved (extra "videopath") and offers to share it. Back returns to Home.
 */
public class VideoShareActivity extends AppCompatActivity {

    String videoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_share);
        // Read once; the share handler uses this same field.
        videoPath = getIntent().getStringExtra("videopath");
        VideoView videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setVideoPath(videoPath);
        videoView.start();

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // The share text is AppConfig.shareText, then a new line naming
                // AppConfig.creatorName.
                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText + "\nCreated By : " + AppConfig.creatorName);
                // FileProvider maps the file to a content URI under this authority; getUriForFile
                // throws IllegalArgumentException if the file lies outside the paths the provider
                // is configured for.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(),
                        "belriza.videobackgroundchanger.provider", new File(videoPath)));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(shareIntent, "Share Video using"));
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP, if Home is already in the back stack, the activities above it are
        // removed instead of a new Home being stacked on them.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // Finishing keeps this screen from staying in the stack behind Home.
        finish();
    }
}
