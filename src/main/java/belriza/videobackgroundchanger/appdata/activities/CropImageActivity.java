/*
 * Lets the user rotate, flip and crop the bitmap left in VideoEditActivity.selectedBitmap, then
 * hands the crop to MaskImageActivity through the static croppedImage field. onCreate wires the
 * buttons and posts FitImageTask 500 ms later, which scales the image to the crop view and resizes
 * the view to match. Done shows a loading dialog, then waits for an interstitial ad when a network
 * is up, or for 1 s when it is not, before cropping and starting MaskImageActivity with request
 * code 303. When that screen returns RESULT_OK, this one passes RESULT_OK to its own caller and
 * finishes.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import progress.LoadingDialog;
import progress.LoadingIndicator;
import belriza.videobackgroundchanger.R;

public class CropImageActivity extends AppCompatActivity
{
    CropImageView cropView;
    ImageView rotateLeftButton;
    ImageView rotateRightButton;
    ImageView flipButton;
    ImageView doneButton;
    ImageView backButton;
    ProgressDialog progressDialog;
    Handler handler;
    /**
     * Written just before MaskImageActivity starts; that activity reads it in onCreate as its
     * source image.
     */
    public static Bitmap croppedImage;
    /**
     * Working bitmap; each rotate or flip replaces it with a new bitmap and shows that in the crop
     * view.
     */
    Bitmap image;
    LoadingDialog loadingDialog;
    InterstitialAd interstitialAd;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the mask screen launched with 303 closes this one; a cancel from it leaves this
        // screen open so the user can crop again.
        if (requestCode == 303 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }



    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop_image);
        try
        {
            loadingDialog = new LoadingDialog(CropImageActivity.this);

            cropView = (CropImageView) findViewById(R.id.CropImageView);
            backButton = (ImageView) findViewById(R.id.img_back);
            doneButton = (ImageView) findViewById(R.id.img_crop_done);
            rotateLeftButton = (ImageView) findViewById(R.id.img_rotate_left);
            rotateRightButton = (ImageView) findViewById(R.id.img_rotate_right);
            flipButton = (ImageView) findViewById(R.id.img_flip);

            progressDialog = new ProgressDialog(CropImageActivity.this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(false);
            // Stays up until FitImageTask dismisses it.
            progressDialog.show();

            // Shared static state: VideoEditActivity must set selectedBitmap before this activity
            // starts.
            image = VideoEditActivity.selectedBitmap;
            handler = new Handler();
            // The delay gives the crop view time to be laid out, since FitImageTask reads its
            // width and height.
            handler.postDelayed(new FitImageTask(), 500);

            backButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final CropImageActivity activity = CropImageActivity.this;

                    LoadingIndicator
                            indicator = new LoadingIndicator(CropImageActivity.this.getApplicationContext());
                    // The indicator is attached before show so the dialog has something to
                    // display.
                    loadingDialog.indicator = indicator;
                    loadingDialog.setCancelable(false);
                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });

                    loadingDialog.show();
                    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // A null active network counts as offline.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                    // With a network, the crop and the move to the mask screen wait for the onError
                    // or onInterstitialDismissed callback. Offline, they happen after a fixed 1 s delay.
                    if (isConnected) {
                        interstitialAd = new InterstitialAd(activity,
                                getResources().getString(R.string.fb_interstitial_id_2));
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d("TAG", "Interstitial ad is loaded and ready to be displayed!");
                                activity.loadingDialog.dismiss();
                                // The dialog is closed before showing the ad; cropping waits until
                                // the user dismisses it.
                                interstitialAd.show();
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                Log.e("TAG", "Interstitial ad failed to load: " + adError.getErrorMessage());
                                activity.loadingDialog.dismiss();
                                // On a load error the flow goes on without an ad, with the same
                                // crop and launch as after a dismissal.
                                croppedImage = activity.cropView.getCroppedImage();
                                activity.startActivityForResult(new Intent(activity, MaskImageActivity.class), 303);
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                                Log.d("TAG", "Interstitial ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                                Log.d("TAG", "Interstitial ad impression logged!");
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                                Log.e("TAG", "Interstitial ad displayed.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {

                                Log.e("TAG", "Interstitial ad dismissed.");
                                croppedImage = activity.cropView.getCroppedImage();
                                activity.startActivityForResult(new Intent(activity, MaskImageActivity.class), 303);
                            }
                        });
                        interstitialAd.loadAd();
                        return;
                    }
                    else {

                        // The Handler is created on the UI thread, so the crop and the launch run
                        // there after the delay.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.loadingDialog.dismiss();
                                croppedImage = activity.cropView.getCroppedImage();
                                activity.startActivityForResult(new Intent(activity, MaskImageActivity.class), 303);

                            }
                        }, 1000);
                    }}
            });
            rotateLeftButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Matrix matrix = new Matrix();
                    // A negative angle turns the image counterclockwise; width and height swap, so
                    // 800x600 becomes 600x800.
                    matrix.postRotate(-90);
                    image = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), true);
                    image = Bitmap.createBitmap(image , 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    cropView.setImageBitmap(image);
                }
            });
            rotateRightButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Matrix matrix = new Matrix();
                    // On a fresh identity matrix preRotate and postRotate give the same result: a
                    // clockwise quarter turn.
                    matrix.preRotate(90);
                    image = Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), true);
                    image = Bitmap.createBitmap(image , 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    cropView.setImageBitmap(image);
                }
            });
            flipButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Matrix matrix = new Matrix();
                    // Mirrors left to right; createBitmap shifts the mirrored result back to the
                    // origin, so the size is unchanged.
                    matrix.preScale(-1.0f, 1.0f);
                    image = Bitmap.createBitmap(image , 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                    cropView.setImageBitmap(image);
                }
            });
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Scales the working bitmap to the largest size that fits the crop view without changing its
     * aspect ratio, then resizes the view to the bitmap so no empty border is left.
     */
    public final class FitImageTask implements Runnable {
        @Override
        public final void run() {
            Bitmap bitmap = image;
            int width = cropView.getWidth();
            int height = cropView.getHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Fit the image inside the crop view, keeping its aspect ratio
            if (bitmapWidth >= bitmapHeight) {
                // Landscape or square case: first try full view width. Bitmap 2000x1000 in a
                // 1080x1500 view gives 1000*1080/2000 = 540, which fits, so the result is
                // 1080x540.
                int scaledHeight = (bitmapHeight * width) / bitmapWidth;
                if (scaledHeight > height) {
                    // Too tall at full width, so full height is used and the width shrinks: bitmap
                    // 1200x1000 in a 1080x800 view gives 900 > 800, then 1080*800/900 = 960, so
                    // the result is 960x800.
                    width = (width * height) / scaledHeight;
                } else {
                    height = scaledHeight;
                }
            }
            else {
                // Portrait case: try full view height. Bitmap 1000x3000 in a 1080x1500 view gives
                // 1000*1500/3000 = 500, so the result is 500x1500.
                int scaledWidth = (bitmapWidth * height) / bitmapHeight;
                if (scaledWidth > width) {
                    height = (height * width) / scaledWidth;
                }
                else {
                    width = scaledWidth;
                }
            }
            // The integer divisions above round down, so the result can be a pixel narrower or
            // shorter than the exact ratio.
            image = Bitmap.createScaledBitmap(bitmap, width, height, true);
            CropImageActivity.this.progressDialog.dismiss();
            // The cast requires the crop view's parent to be a LinearLayout; any other parent
            // would throw here.
            LinearLayout.LayoutParams layoutParams =(LinearLayout.LayoutParams) cropView.getLayoutParams();
            layoutParams.width = image.getWidth();
            layoutParams.height = image.getHeight();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            cropView.setLayoutParams(layoutParams);
            cropView.setImageBitmap(image);
        }
    }
}
