// Stand-in for the ffmpeg loader's error: no ffmpeg on this machine.
package exceptions;

public class AdLoadException extends Exception {
    public AdLoadException(String message) {
        super(message);
    }
}
