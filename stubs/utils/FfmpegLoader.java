// Stand-in for the ffmpeg loader: hands on to this machine's ffmpeg instead of unpacking a binary.
package utils;

import android.content.Context;

import exceptions.FfmpegNotSupportedException;

public class FfmpegLoader {
    private static FfmpegLoader instance;
    private final Context context;

    private FfmpegLoader(Context context) {
        this.context = context;
    }

    public static synchronized FfmpegLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegLoader(context);
        }
        return instance;
    }

    public void load(LoadListener listener) throws FfmpegNotSupportedException {
        if (FfmpegPath.get(context) == null) {
            throw new FfmpegNotSupportedException("ffmpeg not found on PATH");
        }
        listener.onSuccess(this);
    }

    public interface LoadListener {
        void onSuccess(FfmpegLoader loader);

        void onError();
    }
}
