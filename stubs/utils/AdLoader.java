// Stand-in for the ffmpeg loader: hands on to this machine's ffmpeg instead of unpacking a binary.
package utils;

import android.content.Context;

import exceptions.AdLoadException;

public class AdLoader {
    private static AdLoader instance;
    private final Context context;

    private AdLoader(Context context) {
        this.context = context;
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context);
        }
        return instance;
    }

    public void load(AdLoadNotifier notifier) throws AdLoadException {
        if (FfmpegPath.get(context) == null) {
            throw new AdLoadException("ffmpeg not found on PATH");
        }
        notifier.onSuccess(this);
    }

    public interface AdLoadNotifier {
        void onSuccess(AdLoader loader);

        void onError();
    }
}
