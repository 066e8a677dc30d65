/*
 * Runs after the media scan started by the share menu item and opens a share chooser for the
 * video. The file goes out as a FileProvider content URI under a fixed authority. The text is
 * AppConfig's share text followed by a "Created By" line.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import common.AppConfig;

import java.io.File;

final class ShareScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final MyCreationActivity.VideoListAdapter adapter;
    final String path;

    ShareScanListener(MyCreationActivity.VideoListAdapter adapter, String path) {
        this.adapter = adapter;
        this.path = path;
    }

    @Override
    @SuppressLint("WrongConstant")
    public final void onScanCompleted(String scannedPath, Uri uri) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText+"\nCreated By : "+AppConfig.creatorName);
        // The authority must match a provider declared for the app, and the file must sit under
        // one of that provider's configured paths, or getUriForFile throws
        // IllegalArgumentException.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(adapter.activity.getApplicationContext(),
                "belriza.videobackgroundchanger.provider",
                new File(path)));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        this.adapter.context.startActivity(Intent.createChooser(shareIntent, "Share Video using"));
    }

}
