/*
 * Opens a connection to AppConfig.baseUrl plus the path, reads the status, then reads the whole
 * body and decodes it as UTF-8. The callback runs on the calling thread after the connection is
 * closed. When an IOException occurs, the failure is only logged and the callback is never called,
 * so callers get no reply at all.
 */
package common;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET against the more-apps service; call it off the main thread.
 */
public class ApiClient {

    public interface ResponseCallback {
        void onResponse(int code, String response);
    }

    public static void request(String path, ResponseCallback callback) {
        HttpURLConnection connection = null;
        int code;
        String body;
        try {
            connection = (HttpURLConnection) new URL(AppConfig.baseUrl + path).openConnection();
            code = connection.getResponseCode();
            // HttpURLConnection's getInputStream throws for status 400 and up, so the error stream
            // is used then; it may be null, which leaves the body empty, e.g. a 404 with no body
            // gives (404, "").
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
                in.close();
            }
            body = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ApiClient", "request failed: " + path, e);
            return;
        } finally {
            // Runs on both success and failure, before the callback.
            if (connection != null) connection.disconnect();
        }
        // Called outside the try, so an exception from the callback is not caught or logged here.
        callback.onResponse(code, body);
    }
}
