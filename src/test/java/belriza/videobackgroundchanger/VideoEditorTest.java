/*
 * Robolectric tests drive VideoEditActivity from end to end. They cover play and pause with the
 * seek bar and time labels, a gallery photo that is cropped and masked into an overlay, a sticker
 * added from the grid and removed by its delete handle, and a save through ffmpeg to a file that
 * the share screen sends on. Each test opens the editor with open(), which idles past its delayed
 * load, and gives the VideoView a clip size with clipSize() so the overlay canvas can be checked
 * against the video. Results between activities are not delivered on their own, so each one is fed
 * back with receiveResult. The two save tests hold AsyncTask work on a paused executor and release
 * it with runAll, and the last test also runs ffmpeg and ffprobe on the host to make the clip and
 * inspect the saved file.
 */
package belriza.videobackgroundchanger;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import belriza.videobackgroundchanger.appdata.activities.CropImageActivity;
import belriza.videobackgroundchanger.appdata.activities.MaskImageActivity;
import belriza.videobackgroundchanger.appdata.activities.StickerActivity;
import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoEditActivity;
import belriza.videobackgroundchanger.appdata.activities.VideoShareActivity;
import stickers.StickerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video editor: playback, photo masks, stickers, save through ffmpeg and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditorTest {
    /**
     * JUnit creates and deletes this folder around each test; it holds the gallery image and the
     * generated clips.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** The gallery the pick (request 101) answers from: one image file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric, not the test, creates the provider from the class;
         * addPhotoMask must set it before the pick is answered.
         */
        static File image;

        @Override public boolean onCreate() { return true; }

        /**
         * Every query answers the same single row, whatever the uri, projection, selection or
         * order.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION});
            // Orientation 0 means the picked photo needs no rotation.
            cursor.addRow(new Object[]{image.getPath(), 0});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are accepted and ignored; the editor only reads from this gallery.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens the editor on a clip and lets its 500 ms load run. */
    private static VideoEditActivity open(String path) {
        // The clip path travels in the "path" extra; setup() runs create, start and resume.
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("path", path)).setup().get();
        // idleFor runs every main-looper task due within 600 ms, so a load posted 500 ms ahead has
        // fired before the test touches the editor.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        return editor;
    }

    private static void assertIcon(int res, ImageView view) {
        // Drawables from one resource share a ConstantState, so equal states mean the button shows
        // that resource.
        assertEquals(view.getContext().getDrawable(res).getConstantState(), view.getDrawable().getConstantState());
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down and the up hit the same point 50 ms apart. On a SeekBar that moves the thumb to
        // x; on the decor view x and y are window coordinates and hit testing picks the child.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Gives the VideoView the clip's size, as the player does once it knows it: the view takes the clip's shape. */
    private static void clipSize(VideoView video, int width, int height) {
        // The shadow plays no real file, so the size VideoView measures itself by is written into
        // its private fields.
        ReflectionHelpers.setField(video, "mVideoWidth", width);
        ReflectionHelpers.setField(video, "mVideoHeight", height);
        video.requestLayout();
        TestSupport.idle();
    }

    private static Rect inWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates, so views in different parents can be compared.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The overlays' canvas covers the video: to a pixel, as VideoView's fit to the clip rounds differently from one layout to the next. */
    private static void assertCanvasOverVideo(VideoEditActivity editor) {
        // Lets layout passes posted after the latest change run before positions are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect video = inWindow(editor.findViewById(R.id.videoview)), canvas = inWindow(editor.findViewById(R.id.relative_mask));
        // Each edge may differ by at most 1 px; on failure the message prints both rectangles.
        assertTrue(video + " " + canvas, Math.abs(video.left - canvas.left) <= 1 && Math.abs(video.top - canvas.top) <= 1
                && Math.abs(video.right - canvas.right) <= 1 && Math.abs(video.bottom - canvas.bottom) <= 1);
    }

    /** The bounds of the yellow pixels within {@code area} of {@code image}, relative to the area's top-left. */
    private static Rect yellow(Bitmap image, Rect area) {
        Rect found = null;
        for (int y = area.top; y < area.bottom; y++) {
            for (int x = area.left; x < area.right; x++) {
                int c = image.getPixel(x, y);
                // Yellow means red and green at least 200 and blue at most 80, which tolerates
                // scaling and compression. Color.YELLOW (255,255,0) passes; Color.BLUE (0,0,255)
                // is skipped.
                if (Color.red(c) < 200 || Color.green(c) < 200 || Color.blue(c) > 80) continue;
                // A one-pixel rect with exclusive right and bottom: a match at area-relative (5,7)
                // gives Rect(5,7,6,8), and union grows the bounding box.
                Rect pixel = new Rect(x - area.left, y - area.top, x - area.left + 1, y - area.top + 1);
                if (found == null) found = pixel;
                else found.union(pixel);
            }
        }
        // Null when no pixel in the area matches.
        return found;
    }

    /** Picks a blue photo from the gallery, crops it and cuts it to the first mask: the new overlay. */
    private ImageView addPhotoMask(VideoEditActivity editor) throws Exception {
        // A 200x150 solid blue image, saved as lossless PNG so its pixels survive the file
        // unchanged.
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Gallery.image = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(Gallery.image)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://test.gallery/images/1");
        // The "test.gallery" authority matches the picked URI, so the editor's query for it
        // reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "test.gallery");
        // The image's bytes: under Java 17 a ParcelFileDescriptor from openFile cannot be closed in Robolectric.
        shadowOf(editor.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            // Each call opens a fresh stream, so every read starts at the first byte.
            try {
                return new FileInputStream(Gallery.image);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        editor.findViewById(R.id.img_edit).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Plays back the gallery's answer: RESULT_OK with the picked URI as data.
        shadowOf(editor).receiveResult(pick, RESULT_OK, new Intent().setData(picked));
        CropImageActivity crop = TestSupport.follow(editor, CropImageActivity.class);
        // Lets the crop screen load its image before Done is pressed.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        crop.findViewById(R.id.img_crop_done).performClick();
        TestSupport.idle();
        MaskImageActivity mask = TestSupport.follow(crop, MaskImageActivity.class);
        ((RecyclerView) mask.findViewById(R.id.rcv_mask)).getChildAt(0).performClick();
        mask.findViewById(R.id.img_done).performClick();
        // The mask screen's result code is handed to the crop screen, which then finishes and
        // passes its own result on to the editor.
        shadowOf(crop).receiveResult(mask.getIntent(), shadowOf(mask).getResultCode(), null);
        assertTrue(crop.isFinishing());
        shadowOf(editor).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
        RelativeLayout canvas = editor.findViewById(R.id.relative_mask);
        // The overlay just added is the canvas's last child.
        return (ImageView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    /** The frame at 0.5 s of a video, extracted with ffmpeg into a PNG. */
    private static Bitmap frame(File video, String png) throws Exception {
        // -ss before -i seeks the input to 0.5 s, -frames:v 1 writes a single image and -y
        // overwrites an earlier one. The exit code is not checked; a failed extraction shows up
        // when the file is read.
        new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-ss", "0.5", "-i", video.getPath(), "-frames:v", "1", png)
                .inheritIO().start().waitFor();
        byte[] bytes = Files.readAllBytes(new File(png).toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void playbackAndPhotoMask() throws Exception {
        VideoEditActivity editor = open("clip.mp4");
        VideoView video = editor.findViewById(R.id.videoview);
        ShadowVideoView player = shadowOf(video);
        ImageView play = editor.findViewById(R.id.img_play);
        SeekBar bar = editor.findViewById(R.id.seekbar);
        // Right after loading the clip is playing, so the button offers pause.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertIcon(R.drawable.pause, play);
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertIcon(R.drawable.play, play);
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertIcon(R.drawable.pause, play);

        // The clip starts: the bar spans it and the labels follow the position.
        player.setDuration(125_000);
        // Fires the prepared listener the editor installed, now with a 125 000 ms duration: 125 s
        // shows as 02:05.
        player.getOnPreparedListener().onPrepared(null);
        TestSupport.idle();
        assertEquals(125_000, bar.getMax());
        assertEquals("02:05", ((TextView) editor.findViewById(R.id.tv_end)).getText().toString());
        video.seekTo(61_400);
        // 200 ms lets the periodic progress update run. 61 400 ms shows as 01:01, as the 0.4 s is
        // dropped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(61_400, bar.getProgress());
        assertEquals("01:01", ((TextView) editor.findViewById(R.id.tv_start)).getText().toString());
        // A drag on the bar seeks the video.
        tap(bar, bar.getWidth() * 0.8f, bar.getHeight() / 2f);
        // 80 % of the width is about 100 000 ms; the bar's padding shifts that, so only a lower
        // bound is checked, and the video must follow the bar exactly.
        assertTrue(bar.getProgress() > 90_000);
        assertEquals(bar.getProgress(), video.getCurrentPosition());

        // A photo picked from the gallery, cropped and cut to a mask lands on the canvas, over the video.
        clipSize(video, 240, 320);
        ImageView overlay = addPhotoMask(editor);
        assertCanvasOverVideo(editor);
        RelativeLayout canvas = editor.findViewById(R.id.relative_mask);
        assertEquals(1, canvas.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative_above1).getVisibility());
        Bitmap shown = ((BitmapDrawable) overlay.getDrawable()).getBitmap();
        // The photo shows through the mask's shape; the corners are cut away.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) | 0xFF000000);
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));

        ((SeekBar) editor.findViewById(R.id.seekbar_alpha)).setProgress(30);
        assertEquals(0.4f, overlay.getAlpha(), 0.01f);
        ((SeekBar) editor.findViewById(R.id.seekbar_blur)).setProgress(10);
        // A blur change puts a new bitmap in the drawable, which must differ from the one taken
        // before.
        assertFalse(shown.sameAs(((BitmapDrawable) overlay.getDrawable()).getBitmap()));
        editor.findViewById(R.id.img_delete).performClick();
        // The delete button removes the selected overlay from the canvas.
        assertEquals(0, canvas.getChildCount());

        // The next editing session's first mask starts at the default alpha and blur.
        VideoEditActivity next = open("clip.mp4");
        ImageView first = addPhotoMask(next);
        assertEquals(50, ((SeekBar) next.findViewById(R.id.seekbar_blur)).getProgress());
        assertEquals(1f, first.getAlpha(), 0.01f);
    }

    @Test
    public void stickerFromGridAndDeleteHandle() {
        VideoEditActivity editor = open("clip.mp4");
        clipSize(editor.findViewById(R.id.videoview), 240, 320);
        editor.findViewById(R.id.img_sticker).performClick();
        StickerActivity stickers = TestSupport.follow(editor, StickerActivity.class);
        GridView grid = stickers.findViewById(R.id.grid_sticker);
        // Picks position 2; the drawing checks below assume this cell shows sticker_3.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(stickers.isFinishing());
        shadowOf(editor).receiveResult(stickers.getIntent(), shadowOf(stickers).getResultCode(), null);
        assertCanvasOverVideo(editor);

        RelativeLayout canvas = editor.findViewById(R.id.relative_mask);
        StickerView sticker = (StickerView) canvas.getChildAt(0);
        View screen = editor.getWindow().getDecorView();
        // Draws the whole window once into a throwaway bitmap before the taps below.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // The sticker is drawn centred, shrunk to fit; its delete handle sits at its top-left corner.
        Bitmap image = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_3);
        // The sticker shrinks to fit its view but never grows. A 300x300 image in a 240x240 view
        // gives 0.8; a 100x100 image gives 1.
        float scale = Math.min(1, Math.min((float) sticker.getWidth() / image.getWidth(), (float) sticker.getHeight() / image.getHeight()));
        Rect at = inWindow(sticker);
        float left = at.left + (at.width() - image.getWidth() * scale) / 2;
        float top = at.top + (at.height() - image.getHeight() * scale) / 2;
        // A tap in the middle of the sticker must not delete it.
        tap(screen, left + image.getWidth() * scale / 2, top + image.getHeight() * scale / 2);
        assertEquals(1, canvas.getChildCount());
        // A tap at the drawn image's top-left corner hits the delete handle.
        tap(screen, left, top);
        assertEquals(0, canvas.getChildCount());
        // stickerViews is a static list on the activity and must drop the deleted sticker too.
        assertTrue(VideoEditActivity.stickerViews.isEmpty());
    }

    @Test
    public void aClipFfmpegCannotReadIsNotSharedAsSaved() throws Exception {
        // An empty file, which ffmpeg cannot read as video.
        File clip = tmp.newFile("broken.mp4");
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks queue on this paused executor, so the save runs only at runAll, after the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The retriever in Robolectric knows only what is registered here, so the empty file still
        // reports 320x240.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        VideoEditActivity editor = open(clip.getPath());
        clipSize(editor.findViewById(R.id.videoview), 320, 240);
        editor.findViewById(R.id.img_done).performClick();
        background.runAll();
        TestSupport.idle();
        // A failed save starts no share screen, keeps the editor open and says so in a toast.
        assertEquals(null, shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());
        assertEquals("Video Not Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textStickerSavedThroughFfmpegAndShared() throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Makes a 1 s, 320x240 blue clip at 10 fps with sine audio; -shortest ends it with the
        // video, as the sine source never ends. The exit code must be 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=blue:size=320x240:rate=10",
                "-f", "lavfi", "-i", "sine", "-t", "1", "-shortest", "-pix_fmt", "yuv420p", clip.getPath())
                .inheritIO().start().waitFor());
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        VideoEditActivity editor = open(clip.getPath());
        VideoView video = editor.findViewById(R.id.videoview);
        shadowOf(video).setDuration(1000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // The clip's real size, so on-screen overlay positions can be mapped onto its frames.
        clipSize(video, 320, 240);

        editor.findViewById(R.id.img_text).performClick();
        Intent text = shadowOf(editor).getNextStartedActivity();
        assertEquals(TextStickerActivity.class.getName(), text.getComponent().getClassName());
        Bitmap words = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        words.eraseColor(Color.YELLOW);
        // A static field the editor reads when the text screen's result arrives: a solid yellow
        // 120x60 bitmap stands for the rendered text.
        TextStickerActivity.resultBitmap = words;
        shadowOf(editor).receiveResult(text, RESULT_OK, null);
        TestSupport.idle();
        RelativeLayout canvas = editor.findViewById(R.id.relative_mask);
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        assertCanvasOverVideo(editor);
        View screen = editor.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        // lay is where the yellow sticker sits on screen, relative to the video's top-left corner.
        Rect onVideo = inWindow(video), lay = yellow(shown, onVideo);

        editor.findViewById(R.id.img_done).performClick();
        background.runAll();
        TestSupport.idle();
        VideoShareActivity share = TestSupport.follow(editor, VideoShareActivity.class);
        File saved = new File(share.getIntent().getStringExtra("videopath"));
        // The save goes to a fixed folder under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Video Background Changer/My Video"), saved.getParentFile());
        // The name is "Video_" followed by digits, then ".mp4".
        assertTrue(saved.getName().matches("Video_\\d+\\.mp4"));
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", saved.getPath()).start();
        // csv=p=0 prints one line per stream: the video keeps 320x240 and the audio stream
        // survives the save.
        assertEquals("video,320,240\naudio", new String(probe.getInputStream().readAllBytes()).trim());
        // The overlay is burnt into the frames where it lay over the video on screen, scaled to the frame.
        Bitmap after = frame(saved, "target/saved-frame.png");
        Rect burnt = yellow(after, new Rect(0, 0, 320, 240));
        // Maps screen pixels onto frame pixels. If the video is shown 640 px wide, scale is 0.5
        // and a yellow left edge at 100 px lands at 50; each edge may be off by 3 px.
        float scale = 320f / onVideo.width();
        assertEquals(lay.left * scale, burnt.left, 3);
        assertEquals(lay.top * scale, burnt.top, 3);
        assertEquals(lay.right * scale, burnt.right, 3);
        assertEquals(lay.bottom * scale, burnt.bottom, 3);

        share.findViewById(R.id.img_share).performClick();
        // The share button starts a chooser; the send intent itself is wrapped in its
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The file is shared as a content URI under the app's own provider authority, not as a
        // file path.
        assertEquals("belriza.videobackgroundchanger.provider", stream.getAuthority());
    }
}
