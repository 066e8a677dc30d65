// Stand-in for the ffmpeg loader's error: no ffmpeg on this machine.
package exceptions;

public class FfmpegNotSupportedException extends Exception {
    public FfmpegNotSupportedException(String message) {
        super(message);
    }
}
