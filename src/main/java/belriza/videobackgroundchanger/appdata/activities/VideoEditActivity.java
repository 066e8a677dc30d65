/*
 * Lets the user place picked images, stickers and text over a playing video, then burns that
 * overlay into a new MP4 with ffmpeg. A picked image (request 101) leads to a crop screen (request
 * 202). Its mask comes back as a feathered, semi-transparent ImageView on canvasLayout, while
 * sticker (808) and text (565) results come back as StickerView items on the same layout. Static
 * fields let the static currentView method point the alpha and blur bars at the selected mask;
 * per-mask values live in EditState arrays indexed by position in maskViews. Pressing done
 * snapshots canvasLayout, saves it and runs EncodeTask, which overlays the image on the clip in a
 * background ffmpeg process and opens the share screen when ffmpeg exits with status 0.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import belriza.videobackgroundchanger.R;
import exceptions.FfmpegNotSupportedException;
import listeners.TouchListener;
import state.EditState;
import stickers.StickerView;
import utils.FfmpegLoader;
import utils.FfmpegPath;
import utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class VideoEditActivity extends AppCompatActivity {

    /**
     * Static and shared by every instance. timeUpdater reposts itself here every 200 ms, so
     * onDestroy must remove it, or the loop keeps running and keeps the finished activity's views
     * reachable through the runnable.
     */
    protected static final Handler handler = new Handler();
    /**
     * Sticker and text items on canvasLayout. The list is recreated empty in onCreate, and each
     * item's delete callback removes that item from it.
     */
    public static ArrayList<View> stickerViews;
    /**
     * The last picked image, decoded, downscaled and turned upright before the crop screen starts;
     * static, so it outlives this instance.
     */
    static Bitmap selectedBitmap;
    /**
     * Mask ImageViews in the order they were added. A view's position here is the index into
     * EditState.alphaValues, blurValues and maskBitmaps, and nothing in this class removes
     * entries, so those indices never shift.
     */
    public static ArrayList<View> maskViews;
    /**
     * aboveLayout and above1Layout are toggled as a pair: loading the video and the close button
     * show aboveLayout, while selecting a mask or returning from the crop screen shows
     * above1Layout.
     */
    static RelativeLayout aboveLayout;
    static RelativeLayout above1Layout;
    static RelativeLayout seekbarLayout;
    static RelativeLayout timeLayout;
    /**
     * Set together with selectedIndex by currentView; both seek bar listeners act on this view.
     */
    static View selectedView;
    /**
     * Static so the static currentView can move both bars to the stored values of the newly
     * selected mask.
     */
    static SeekBar alphaSeekBar;
    static SeekBar blurSeekBar;
    /**
     * Position of selectedView in maskViews, or -1 if the view is not in it.
     */
    static int selectedIndex;
    /**
     * Only its width and height are read later; they give the size ffmpeg scales the saved
     * snapshot to.
     */
    Bitmap maskBitmap;
    /**
     * Next free slot in EditState.maskBitmaps. It grows in step with maskViews, one each per mask
     * added, so both share indices; once it passes the array's length, the store in the 202 branch
     * throws ArrayIndexOutOfBoundsException.
     */
    int maskCount = 0;
    StickerView selectedSticker;
    /**
     * Reused for every save; setDataSource is called with videoPath again before each metadata
     * read.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    String videoPath;
    File myVideoDir;
    /**
     * Holds two different paths over time: the picked image's file path in the 101 branch, then
     * the saved snapshot's path after done, which encode passes to ffmpeg.
     */
    String imagePath;
    LinearLayout editLayout;
    LinearLayout timeContainer;
    LinearLayout seekbarContainer;
    RelativeLayout canvasLayout;
    VideoView videoView;
    SeekBar progressSeekBar;
    TextView startTimeText;
    TextView endTimeText;
    /**
     * Built once in onCreate; EncodeTask's constructor shows it and onPostExecute dismisses it.
     */
    Dialog progressDialog;
    String outputPath;
    ImageView backButton;
    ImageView editButton;
    ImageView stickerButton;
    ImageView textButton;
    ImageView deleteButton;
    ImageView playButton;
    ImageView doneButton;
    ImageView closeButton;
    ImageView selectedImage;
    DisplayMetrics displayMetrics;
    int screenHeight;
    int screenWidth;
    File appDir;
    File imagesDir;
    FfmpegLoader ffmpegLoader;
    /**
     * Written by encode and read to start the process; keeps its previous value if building the
     * new array throws.
     */
    String[] ffmpegCommand;
    private InterstitialAd interstitialAd;

    /**
     * Function: Get blur image
     */
    public static Bitmap applyBlur(Bitmap image, int blurOpacity) {

        // Feathers the image's edges rather than blurring its content. A rectangle inset by radius
        // on every side is drawn with a blur mask, which gives a coverage that fades out over
        // roughly radius pixels at the border, and SRC_IN then keeps the image only where that
        // coverage is. For a 600x400 image and blurOpacity 50, the rectangle runs from (50,50) to
        // (550,350), and the picture fades toward its edges from there.
        float radius = blurOpacity;

        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(),
                image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The documented radius for BlurMaskFilter must be above 0. The mask branch passes 50, and
        // the blur bar only passes progress values above 1.
        BlurMaskFilter filter = new BlurMaskFilter(radius,
                BlurMaskFilter.Blur.NORMAL);

        paint.setMaskFilter(filter);

        Path path = new Path();
        path.moveTo(radius, radius);
        path.lineTo(canvas.getWidth() - radius, radius);
        path.lineTo(canvas.getWidth() - radius, canvas.getHeight() - radius);
        path.lineTo(radius, canvas.getHeight() - radius);
        path.lineTo(radius, radius);
        path.close();

        canvas.drawPath(path, paint);


        // From here on, each image pixel survives only where the blurred rectangle already left
        // coverage, scaled by it, so corners and borders fade out. The 0.2-pixel offset shifts the
        // image slightly right and down.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0.2f, 0.2f, paint);

        return outputBitmap;
    }

    /**
     * Function: Set selected sticker
     */
    private void setSelectedSticker(StickerView sticker) {
        // Leaves edit mode on the previous sticker first, so selecting through this method keeps
        // at most one sticker in edit mode. A null sticker throws at setInEdit after the old one
        // was already cleared.
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        this.selectedSticker = sticker;
        sticker.setInEdit(true);
    }

    /**
     * Function: Save Bitmap
     */
    public static void saveBitmap(String fileName, Bitmap b) {
        // Creates or overwrites the file at fileName. Errors are printed and not rethrown.
        File file = new File(fileName);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 40 has no effect, and the file holds PNG
            // bytes whatever extension its name has.
            b.compress(Bitmap.CompressFormat.PNG, 40, fos);

            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function: Store view
     */
    public static void currentView(View view) {
        // Works only after onCreate has set maskViews, both seek bars and both layouts; before
        // that, it throws NullPointerException.
        selectedView = view;
        // A view missing from maskViews gives -1, and the array reads below then throw
        // ArrayIndexOutOfBoundsException.
        selectedIndex = maskViews.indexOf(view);

        Log.e("pos", selectedIndex + "");

        // A 0 in the EditState arrays means no value was saved yet, so a new mask opens at alpha
        // 125 and blur 50. When the value changes, setProgress fires the bars' listeners, which
        // apply it to the selected view at once.
        alphaSeekBar.setProgress(EditState.alphaValues[selectedIndex] != 0 ? EditState.alphaValues[selectedIndex] : 125);
        blurSeekBar.setProgress(EditState.blurValues[selectedIndex] != 0 ? EditState.blurValues[selectedIndex] : 50);

        // The net effect is aboveLayout hidden and above1Layout visible, because the check below
        // always finds above1Layout GONE right after hiding it.
        aboveLayout.setVisibility(View.GONE);
        above1Layout.setVisibility(View.GONE);

        if (above1Layout.getVisibility() == View.GONE) {
            aboveLayout.setVisibility(View.GONE);
            above1Layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Function: Showing Device Not Supported message box
     */
    final void showDeviceNotSupported() {
        // A final local lets the anonymous listener finish the activity. The dialog is not
        // cancelable, so ok is the only way out of it.
        final Activity activity = this;

        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.icon).setTitle("Device Not Supported")
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                }).create().show();
    }

    /**
     * Function: Load Ad
     */
    final void loadAd() {
        // Each call requests a fresh interstitial; isLoaded is checked before every show.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Function: Handle picked image, mask, sticker and text results
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Each request code matches a startActivityForResult call in onCreate's click handlers or
        // in the 101 branch.
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the image picker started by the edit button. It decodes the picked image into
        // selectedBitmap and opens CropImageActivity as request 202, and the method's last lines
        // then restart playback, also when the picker was cancelled.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {

                if (videoView != null) {
                    videoView.pause();
                    playButton.setImageResource(R.drawable.play);
                }

                Uri selectedImage = data.getData();
                // The file path from this query only decides whether decoding runs; the pixels
                // themselves are read from the URI through the content resolver.
                Cursor cursor = managedQuery(selectedImage, new String[]{MediaStore.Images.Media.DATA},
                        null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);


                if (imagePath != null) {

                    System.gc();

                    try {

                        //Get SampleSize
                        int targetW = screenHeight;
                        // Both targets come from screenHeight, so REQUIRED_SIZE is the screen
                        // height in pixels, the size the decoder aims the longer side at.
                        int targetH = screenHeight;
                        final int REQUIRED_SIZE = Math.max(targetW, targetH);

                        InputStream input = this.getContentResolver().openInputStream(selectedImage);

                        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                        // This first pass reads only outWidth and outHeight without allocating
                        // pixels. It consumes the stream, so the stream is reopened before the
                        // real decode.
                        onlyBoundsOptions.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
                        input.close();

                        // MediaStore's orientation column holds a clockwise rotation in degrees; 0
                        // stays in place when the provider returns no row.
                        int orientation = 0;
                        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
                        Cursor cur = getContentResolver().query(selectedImage, orientationColumn, null, null, null);
                        if (cur != null && cur.moveToFirst()) {
                            orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
                        }
                        if (cur != null) cur.close();

                        input = this.getContentResolver().openInputStream(selectedImage);
                        Bitmap bitmap;

                        // inSampleSize is the larger ratio cut to an int, so the result can stay
                        // above REQUIRED_SIZE. For example, 4000x3000 with a 1920-pixel screen
                        // height gives ratios 2.08 and 1.56, so inSampleSize is 2 and the bitmap
                        // is 2000x1500.
                        if ((onlyBoundsOptions.outWidth > REQUIRED_SIZE) || (onlyBoundsOptions.outHeight > REQUIRED_SIZE)) {

                            float widthRatio = onlyBoundsOptions.outWidth / (float) REQUIRED_SIZE;
                            float heightRatio = onlyBoundsOptions.outHeight / (float) REQUIRED_SIZE;

                            float ratio = Math.max(widthRatio, heightRatio);

                            BitmapFactory.Options resampleOptions = new BitmapFactory.Options();
                            resampleOptions.inSampleSize = (int) ratio;

                            bitmap = BitmapFactory.decodeStream(input, null, resampleOptions);
                        } else {
                            bitmap = BitmapFactory.decodeStream(input);
                        }
                        input.close();

                        // Rotates the pixels by the stored orientation so the image shows upright;
                        // at 90 degrees, a 2000x1500 bitmap becomes 1500x2000.
                        if (orientation > 0) {

                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        }
                        selectedBitmap = bitmap;
                    } catch (IOException e) {
                        // The crop screen below still starts after a read failure, with
                        // selectedBitmap unchanged.
                        e.printStackTrace();
                    }

                    startActivityForResult(new Intent(this, CropImageActivity.class), 202);
                }
            }

        } else if (requestCode == 202) {

            //pause video
            if (requestCode == 202 && videoView != null) {
                // 202 is the return from the crop flow. In this branch and in 808, playback
                // restarts and the method returns whether or not the result was OK.
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
            }

            //check if there is a image considered for mask creation
            if (resultCode == RESULT_OK && MaskImageActivity.croppedMask != null) {

                // The raw mask is stored so later blur changes always start from unblurred pixels.
                // The view instead shows a copy feathered with radius 50, at image alpha 230 out
                // of 255.
                EditState.maskBitmaps[maskCount] = MaskImageActivity.croppedMask;
                maskCount++;
                Bitmap maskImage = MaskImageActivity.croppedMask;

                final ImageView myImage = new ImageView(this);
                Bitmap maskimg = applyBlur(maskImage, 50);

                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
                    myImage.setAlpha(230);
                else myImage.setImageAlpha(230);

                myImage.setOnTouchListener(new TouchListener());

                // canvasLayout is resized to the video's current on-screen size and centred, and
                // the mask fills it, so the overlay lines up with the frame that the snapshot is
                // later scaled onto.
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
                layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.setLayoutParams(layoutParams1);
                canvasLayout.addView(myImage, new RelativeLayout.LayoutParams(layoutParams1));

                myImage.setImageBitmap(maskimg);
                maskViews.add(myImage);
                // Selects the new mask so the alpha and blur bars act on it at once. croppedMask
                // is then cleared, so a later 202 result without a new crop adds nothing.
                currentView(myImage);

                MaskImageActivity.croppedMask = null;
            }
            above1Layout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            videoView.start();
            playButton.setImageResource(R.drawable.pause);
            return;

        } else if (requestCode == 808) {
            if (resultCode == RESULT_OK) {

                if (videoView != null) {
                    videoView.pause();

                    playButton.setImageResource(R.drawable.play);
                }

                // Builds a sticker from StickerActivity's bitmap. Its delete callback removes it
                // from both stickerViews and the canvas, and the source bitmap field is cleared
                // after it is added.
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(StickerActivity.stickerBitmap);

                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }
                });

                // Unlike the mask branch, this edits canvasLayout's existing layout params in
                // place, keeping any rules already on them, before sizing the layout to the video.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        canvasLayout.getLayoutParams();
                layoutParams.width = videoView.getWidth();
                layoutParams.height = videoView.getHeight();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.setLayoutParams(layoutParams);
                canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(layoutParams));
                stickerViews.add(sticker);
                setSelectedSticker(sticker);
                StickerActivity.stickerBitmap = null;

            }
            videoView.start();
            playButton.setImageResource(R.drawable.pause);
            return;

        } else if (requestCode == 565) {
            if (resultCode == RESULT_OK) {

                if (videoView != null) {
                    videoView.pause();

                    playButton.setImageResource(R.drawable.play);
                }

                // Builds a text item the same way from TextStickerActivity.resultBitmap, which is
                // not cleared here. This branch falls through to the playback restart at the end.
                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(TextStickerActivity.resultBitmap);

                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }
                });

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        canvasLayout.getLayoutParams();
                layoutParams.width = videoView.getWidth();
                layoutParams.height = videoView.getHeight();
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.setLayoutParams(layoutParams);
                canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(layoutParams));
                stickerViews.add(sticker);
                setSelectedSticker(sticker);

            }

        } else {
            // Any other request code returns without restarting playback.
            return;
        }
        videoView.start();
        playButton.setImageResource(R.drawable.pause);
    }

    /**
     * Function: Initialize all views
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_edit);

        try {

            //Initialize the interstitialAd
            this.interstitialAd = new InterstitialAd(this);
            this.interstitialAd.setAdUnitId(getString(R.string.google_interstitial_id));
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
            loadAd();

            //Get display metrics
            displayMetrics = getResources().getDisplayMetrics();
            // screenHeight is the decode target for picked images in onActivityResult.
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;

            //Getting reference to RelativeLayout canvasLayout
            canvasLayout = (RelativeLayout) findViewById(R.id.relative_mask);
            //Getting reference to RelativeLayout seekbarLayout
            seekbarLayout = (RelativeLayout) findViewById(R.id.relative_seekbar);
            //Getting reference to RelativeLayout timeLayout
            timeLayout = (RelativeLayout) findViewById(R.id.relative_time);
            //Getting reference to RelativeLayout aboveLayout
            aboveLayout = (RelativeLayout) findViewById(R.id.relative_above);
            //Getting reference to RelativeLayout above1Layout
            above1Layout = (RelativeLayout) findViewById(R.id.relative_above1);
            //Getting reference to LinearLayout editLayout
            editLayout = (LinearLayout) findViewById(R.id.layout_edit);
            //Getting reference to LinearLayout timeContainer
            timeContainer = (LinearLayout) findViewById(R.id.layout_time);
            //Getting reference to LinearLayout seekbarContainer
            seekbarContainer = (LinearLayout) findViewById(R.id.layout_seekbar);

            // The load listeners are empty, so the load outcome matters here only through
            // FfmpegNotSupportedException.
            ffmpegLoader = FfmpegLoader.getInstance(getApplicationContext());

            videoView = (VideoView) findViewById(R.id.videoview);

            //Getting reference to backButton, as ImageView
            backButton = (ImageView) findViewById(R.id.img_back);

            //Getting reference to editButton, as ImageView
            editButton = (ImageView) findViewById(R.id.img_edit);

            //Getting reference to playButton, as ImageView
            playButton = (ImageView) findViewById(R.id.img_play);

            //Getting reference to doneButton, as ImageView
            doneButton = (ImageView) findViewById(R.id.img_done);

            //Getting reference to startTimeText, as TextView
            startTimeText = (TextView) findViewById(R.id.tv_start);

            //Getting reference to endTimeText, as TextView
            endTimeText = (TextView) findViewById(R.id.tv_end);

            //Getting reference to progressSeekBar, as SeekBar
            progressSeekBar = (SeekBar) findViewById(R.id.seekbar);

            //Getting reference to stickerButton, as ImageView
            stickerButton = (ImageView) findViewById(R.id.img_sticker);

            //Getting reference to textButton, as ImageView
            textButton = (ImageView) findViewById(R.id.img_text);

            //Getting reference to closeButton, as ImageView
            closeButton = (ImageView) findViewById(R.id.img_close);

            //Getting reference to deleteButton, as ImageView
            deleteButton = (ImageView) findViewById(R.id.img_delete);

            //Getting reference to alphaSeekBar, as SeekBar
            alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_alpha);

            //Getting reference to blurSeekBar, as SeekBar
            blurSeekBar = (SeekBar) findViewById(R.id.seekbar_blur);

            //Create progress dialog
            progressDialog = new Dialog(this);
            // The no-title feature has to be requested before the dialog's setContentView; Android
            // throws if content was added first.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
            progressDialog.setCancelable(false);
            progressDialog.setContentView(R.layout.layout_save_dialog);

            //Rotate animation
            final ImageView imgProgress = (ImageView) progressDialog.findViewById(R.id.img_progress);
            // Turns the image one full circle every 3000 ms around its centre, without end, while
            // saving runs.
            final RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(3000);
            imgProgress.setAnimation(rotateAnimation);
            imgProgress.startAnimation(rotateAnimation);

            try {
                ffmpegLoader.load(new FfmpegLoader.LoadListener() {
                    @Override
                    public void onSuccess(FfmpegLoader loader) {
                    }

                    @Override
                    public void onError() {
                    }
                });
            } catch (FfmpegNotSupportedException ex) {
                // When ffmpeg cannot be loaded, the dialog offers only "ok", and that closes the
                // activity.
                showDeviceNotSupported();
            }

            // The static lists and the alpha and blur arrays are reset on each creation, so masks,
            // stickers and slider values from an earlier editor do not carry over.
            stickerViews = new ArrayList<>();
            maskViews = new ArrayList<>();
            Arrays.fill(EditState.alphaValues, 0);
            Arrays.fill(EditState.blurValues, 0);

            //App folder and child folders are created if missing
            String rootDir = String.valueOf(Environment.getExternalStorageDirectory());
            appDir = new File(rootDir + "/" + getResources().getString(R.string.app_name));
            if (!appDir.exists())
                appDir.mkdir();

            myVideoDir = new File(appDir + "", getResources().getString(R.string.my_video));
            if (!myVideoDir.exists())
                myVideoDir.mkdir();

            imagesDir = new File(appDir + "", "Images");
            if (!imagesDir.exists())
                imagesDir.mkdir();

            Intent intent = getIntent();

            if (intent != null) {

                // Without a "path" extra, no video loads and the prepared listener never sets up
                // the seek bar.
                videoPath = intent.getStringExtra("path");

                if (videoPath != null) {

                    final String path = videoPath;
                    // Once the clip is ready the bar spans its length and the time labels follow it.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // The max is the duration in milliseconds, so the seek bar's progress
                            // equals the playback position in ms. timeUpdater starts here and then
                            // reposts itself.
                            progressSeekBar.setMax(videoView.getDuration());
                            handler.post(timeUpdater);
                        }
                    });
                    above1Layout.setVisibility(View.GONE);
                    aboveLayout.setVisibility(View.VISIBLE);

                    // The path is set after a 500 ms delay, and playback starts 10 ms into the
                    // clip.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVideoPath(path);
                            videoView.seekTo(10);
                            videoView.start();
                            playButton.setImageResource(R.drawable.pause);
                        }
                    }, 500);
                }
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only takes the view off canvasLayout. It stays in maskViews and in
                    // selectedView, so indices into the EditState arrays stay valid; canvasLayout
                    // is then re-sized to the video.
                    if (selectedView != null) {
                        canvasLayout.removeView(selectedView);
                    }
                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(videoView.getWidth(), videoView.getHeight());
                    layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
                    canvasLayout.setLayoutParams(layoutParams1);
                }
            });

            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // timeUpdater's setProgress also reaches this listener, but with fromUser
                    // false, so only user drags seek.
                    if (fromUser) {
                        videoView.seekTo(progress);
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Swaps back to aboveLayout, the state shown while the video first loads.
                    aboveLayout.setVisibility(View.VISIBLE);
                    above1Layout.setVisibility(View.GONE);
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Releases the player before the activity finishes.
                    videoView.stopPlayback();
                    finish();
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The icon shows the action the next press takes: play while paused, pause
                    // while playing.
                    if (videoView.isPlaying()) {
                        playButton.setImageResource(R.drawable.play);
                        videoView.pause();
                    } else {
                        videoView.start();
                        playButton.setImageResource(R.drawable.pause);
                    }
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setImageResource(R.drawable.play);
                        }
                    }
                    // onActivityResult restarts playback when the picker returns, whatever the
                    // result.
                    System.gc();
                    // The picker reads from the shared-storage image collection, the user's photos.
                    // The result comes back as request 101.
                    final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, 101);

                }
            });

            //Obtaining the data from doneButton on click
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    //set class property to indicate we are not editing any more
                    if (selectedSticker != null) selectedSticker.setInEdit(false);
                    //restrict play
                    if (videoView != null) {
                        videoView.pause();
                        playButton.setImageResource(R.drawable.play);
                    }

                    //take canvas snapshot and write to local disk
                    canvasLayout.setDrawingCacheEnabled(true);
                    // The snapshot has canvasLayout's on-screen size, which adding a mask or
                    // sticker set to the VideoView's size.
                    canvasLayout.buildDrawingCache();
                    Bitmap bitmap = canvasLayout.getDrawingCache();

                    if (bitmap != null) {
                        // EncodeTask scales the snapshot to maskBitmap's size: the clip's frame, whose
                        // sides ffmpeg swaps when it turns a rotated clip upright.
                        retriever.setDataSource(videoPath);
                        // Width and height come from the clip's metadata, and parseInt throws
                        // NumberFormatException if either is missing, ending the click before
                        // anything is saved. For example, a 1920x1080 clip tagged with rotation 90
                        // gives a 1080x1920 maskBitmap.
                        int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                        boolean turned = "90".equals(rotation) || "270".equals(rotation);
                        maskBitmap = Bitmap.createScaledBitmap(bitmap, turned ? videoHeight : videoWidth, turned ? videoWidth : videoHeight, true);

                        String maskImagesFolder = imagesDir.getAbsolutePath();
                        // This is always the same file, so each save overwrites the previous
                        // snapshot. The unscaled cache bitmap is written, and ffmpeg does the
                        // scaling.
                        imagePath = maskImagesFolder + "/0.jpg";
                        saveBitmap(imagePath, bitmap);
                        // The cache is dropped only after both the scaled copy and the file have
                        // been made from it.
                        canvasLayout.destroyDrawingCache();
                        // EncodeTask's constructor runs here on the UI thread and shows
                        // progressDialog before the background work begins.
                        new EncodeTask().execute();
                    }
                }
            });

            //Assigned onclick to canvasLayout
            canvasLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping empty canvas ends edit mode on the selected sticker.
                    if (selectedSticker != null) {
                        selectedSticker.setInEdit(false);
                    }

                }
            });

            //Assigned onclick to stickerButton
            stickerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            playButton.setImageResource(R.drawable.play);
                        }
                    }
                    Intent intent = new Intent(VideoEditActivity.this, StickerActivity.class);
                    startActivityForResult(intent, 808);
                }
            });

            textButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // -1 in both EditState text fields marks no color and no font chosen yet for
                    // the new text item.
                    EditState.textColorIndex = -1;
                    EditState.textFontIndex = -1;

                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            playButton.setImageResource(R.drawable.play);
                            videoView.pause();
                        }
                    }
                    Intent intent = new Intent(VideoEditActivity.this, TextStickerActivity.class);
                    startActivityForResult(intent, 565);
                    // Shown only if an ad finished loading; otherwise the text screen opens with
                    // no ad.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            });

            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedView != null) {
                        selectedImage = (ImageView) selectedView;
                        // Maps progress to view alpha with 75 as fully opaque: progress 30 gives
                        // 0.4, and the default 125 gives about 1.67. Progress 0 and 1 are neither
                        // applied nor stored.
                        float alpha = progress / 75.0f;
                        if (selectedImage != null && progress > 1) {
                            selectedImage.setAlpha(alpha);
                            EditState.alphaValues[selectedIndex] = progress;
                        }
                    }
                }
            });

            blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    if (progress > 1) {
                        if (selectedView != null) {
                            selectedImage = (ImageView) selectedView;
                            Log.e("pos", selectedIndex + "");
                            // Re-blurs the stored unblurred mask each time, not the view's current
                            // image, so the blur does not build up; the radius equals progress.
                            // Values of 0 and 1 are skipped, which keeps the radius above 1.
                            if (EditState.maskBitmaps.length != 0) {
                                selectedImage.setImageBitmap(applyBlur(EditState.maskBitmaps[selectedIndex], progress));
                                EditState.blurValues[selectedIndex] = progress;
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The secondary progress marks where the last drag ended.
                    blurSeekBar.setSecondaryProgress(blurSeekBar.getProgress());
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the 200 ms polling. The handler is static and would otherwise keep running
        // timeUpdater after the activity is gone.
        handler.removeCallbacks(timeUpdater);
        super.onDestroy();
    }

    //Updates the seek bar and the time labels from the playback position
    protected Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            if (startTimeText != null) {
                // Both labels show whole seconds rounded from ms, with hours only when nonzero:
                // 3725400 ms gives 3725 s, shown as 1:02:05, and 95000 ms gives 01:35. The % 24
                // makes hours wrap after a day.
                int duration = videoView.getDuration();
                int current = videoView.getCurrentPosition();
                if (endTimeText != null) {
                    int vidDuration = Math.round(duration / 1000.0f);

                    long second = vidDuration % 60;
                    long minute = (vidDuration / 60) % 60;
                    long hour = (vidDuration / (60 * 60)) % 24;

                    if (hour > 0) {
                        endTimeText.setText(String.format(Locale.US, "%d:%02d:%02d", hour, minute, second));
                    } else {
                        endTimeText.setText(String.format(Locale.US, "%02d:%02d", minute, second));
                    }
                }
                // The bar and the position label move only while 0 < position < duration, so a
                // stopped or finished clip leaves them at their last values.
                if (current > 0 && current < videoView.getDuration()) {
                    progressSeekBar.setProgress(current);
                    int vidDuration = Math.round(current / 1000.0f);
                    long second = vidDuration % 60;
                    long minute = (vidDuration / 60) % 60;
                    long hour = (vidDuration / (60 * 60)) % 24;

                    if (hour > 0) {
                        startTimeText.setText(String.format(Locale.US, "%d:%02d:%02d", hour, minute, second));
                    } else {
                        startTimeText.setText(String.format(Locale.US, "%02d:%02d", minute, second));
                    }
                }
            }
            // Reposts itself every time, so the loop runs until onDestroy removes it.
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Runs ffmpeg off the UI thread. The constructor shows the dialog on the creating thread,
     * encode starts the process and waits for it, and onPostExecute, back on the UI thread, reads
     * the exit status to choose between the failure toast and the share screen. As an inner class,
     * it reads the activity's fields directly.
     */
    @SuppressLint("StaticFieldLeak")
    public final class EncodeTask extends AsyncTask {

        /**
         * Set only once ffmpeg has started; null afterwards means the start failed.
         */
        Process process;

        private EncodeTask() {
            progressDialog.show();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Logs whatever the field holds at this point, before encode builds the new command.
            Log.d("FFmpeg", "Started command : ffmpeg " + VideoEditActivity.this.ffmpegCommand);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return encode();
        }

        private Void encode() {

            try {

                // A time-stamped name in the videos folder, so each save writes a new file.
                outputPath = myVideoDir.getAbsolutePath() + "/Video_" + System.currentTimeMillis() + ".mp4";

                try {
                    // Input 0 is the clip and input 1 the snapshot. The filter scales the image to
                    // maskBitmap's size, labels it b and overlays it on the clip's video at the
                    // top-left corner. Video is encoded as H.264 at 30 fps with the ultrafast
                    // preset, audio as AAC, and -y lets ffmpeg overwrite an existing output.
                    String[] command = new String[]{
                            String.valueOf(FfmpegPath.get(VideoEditActivity.this)),
                            "-y", "-ss", "00:00:0", "-t", String.valueOf(videoView.getDuration()),
                            "-i", String.valueOf(videoPath),
                            "-i", String.valueOf(imagePath),
                            "-filter_complex", "[1]scale=" + maskBitmap.getWidth() + ":" + maskBitmap.getHeight() + ":-1[b];[0:v][b]overlay",
                            "-vcodec", "libx264", "-acodec", "aac", "-r", "30",
                            "-t", String.valueOf(videoView.getDuration()),
                            "-strict", "experimental", "-preset", "ultrafast", String.valueOf(outputPath)};
                    VideoEditActivity.this.ffmpegCommand = command;
                } catch (Exception ignored) {
                }

                // A failed start throws into the outer catch and leaves process null.
                this.process = new ProcessBuilder().command(VideoEditActivity.this.ffmpegCommand).start();

                // Drains ffmpeg's stderr, where it writes its log and progress, so the pipe cannot
                // fill and stall it. readLine returns null at the end of the stream, and the next
                // pass checks completion again; stdout is never read.
                while (true) {
                    if (ProcessUtils.isCompleted(this.process)) break;

                    BufferedReader reader = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        Log.e("process", line);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the background work with a null result, and onPostExecute
                // then decides only from process.
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {

            super.onPostExecute(result);
            // Runs on the UI thread after encode returns; the dialog is dismissed in both
            // outcomes.
            ProcessUtils.destroy(this.process);
            progressDialog.dismiss();

            // A failed encode (no process started, or ffmpeg ending with an error) keeps the
            // editor open and says so, instead of sharing a video that was not written.
            if (this.process == null || !ProcessUtils.isCompleted(this.process) || this.process.exitValue() != 0) {
                Toast.makeText(VideoEditActivity.this, "Video Not Saved", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.d("MYTAGLOG", "onCreate : outputPath : " + outputPath);

            // The scan broadcast makes the new file visible to media apps such as the gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath))));

            // The share screen receives the output path under "videopath", and this editor then
            // finishes.
            Intent intent = new Intent(VideoEditActivity.this, VideoShareActivity.class);
            intent.putExtra("videopath", outputPath);
            startActivity(intent);
            finish();

            // The interstitial is shown after the share screen has been started.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }


}
