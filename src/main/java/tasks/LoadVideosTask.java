/*
 * In the background, queries MediaStore's external videos for their DATA paths, sorted by
 * DATE_ADDED descending. The results go into a fresh list that then replaces the static in one
 * assignment. A reader that took the old list keeps it, and never sees a half-filled one. The
 * activity is used only for its content resolver.
 */
package tasks;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import belriza.videobackgroundchanger.splashdata.activity.HomeActivity;

import java.util.ArrayList;

/**
 * Collects the device's video file paths, newest first, for VideoListActivity.
 */
public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
    /**
     * Starts empty, so anything that reads it before the task finishes sees no videos.
     */
    public static ArrayList<String> videoPaths = new ArrayList<>();
    private final HomeActivity activity;

    public LoadVideosTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<String> paths = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // query can return null; the new list then stays empty and still replaces the old one.
        if (cursor != null) {
            while (cursor.moveToNext()) paths.add(cursor.getString(0));
            cursor.close();
        }
        // Replaces the list instead of clearing and refilling the shared one.
        videoPaths = paths;
        return null;
    }
}
