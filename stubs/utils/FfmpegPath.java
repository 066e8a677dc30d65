// Stand-in for the ffmpeg loader's binary path: the ffmpeg found on this machine's PATH.
package utils;

import android.content.Context;

import java.io.File;

public class FfmpegPath {
    /** The folders searched, PATH's by default. */
    public static String searchPath = System.getenv("PATH");

    public static String get(Context context) {
        String path = searchPath;
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, "ffmpeg");
            if (file.isFile() && file.canExecute()) {
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
