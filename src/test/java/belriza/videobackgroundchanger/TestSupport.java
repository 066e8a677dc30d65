/*
 * Holds helpers the screen tests share. idle runs what is waiting on the main looper. follow takes
 * the last intent an activity started, checks its class and sets that activity up as the system
 * would. serveMoreApps answers HTTP requests from files under stubs/moreapps. save renders a
 * laid-out view into a PNG file.
 */
package belriza.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.robolectric.Robolectric;

/** Follows the app from screen to screen as the system would, and serves the more-apps stand-in. */
final class TestSupport {
    static void idle() {
        // Runs only the tasks due on the main looper now; tasks posted with a later time stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets up the activity that {@code from} started last, which must be of {@code type}. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each follow consumes one start.
        // If nothing was started, next is null and the line below throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Building with the intent passes its extras to the new activity before setup runs create
        // through resume.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Serves stubs/moreapps on 127.0.0.1:80 (AppConfig.baseUrl), as build/start.sh does. */
    static HttpServer serveMoreApps() throws Exception {
        // A backlog of 0 leaves the connection queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/moreapps, relative to the working
            // directory.
            File file = new File("stubs/moreapps", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // -1 tells the server there is no body. A missing file gives 404 with no body, and an
            // existing empty file gives 200 with no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static void save(View view, File file) throws Exception {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
