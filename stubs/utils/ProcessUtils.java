// Stand-in for the ffmpeg loader's process helpers.
package utils;

public class ProcessUtils {
    public static boolean isCompleted(Process process) {
        try {
            process.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            return false;
        }
    }

    public static void destroy(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
