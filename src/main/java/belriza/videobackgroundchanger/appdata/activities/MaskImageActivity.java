/*
 * Shows the cropped image from CropImageActivity.croppedImage over a horizontal list of nine mask
 * choices, and publishes the result in the static croppedMask field. Each mask drawable is decoded
 * into maskBitmaps and handed, with the matching icons, to MaskAdapter. Done makes sure
 * croppedMask is set before returning RESULT_OK, and None resets it to the plain crop.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.picker.MaskAdapter;
import belriza.videobackgroundchanger.R;

import java.util.ArrayList;

public class MaskImageActivity extends AppCompatActivity
{
    RecyclerView maskList;
    RelativeLayout bottomLayout;
    public Bitmap sourceImage;
    /**
     * Static, so a value set on an earlier visit carries over to the next one and to whatever
     * reads it after this screen closes.
     */
    public static Bitmap croppedMask;
    public ImageView mainImage;
    public ArrayList<Bitmap> maskBitmaps = new ArrayList<>();
    /**
     * Parallel to maskIcons: the same index means the same mask in both arrays.
     */
    int[] maskDrawables = {R.drawable.mask_1, R.drawable.mask_2, R.drawable.mask_3, R.drawable.mask_4, R.drawable.mask_5,
            R.drawable.mask_6, R.drawable.mask_7, R.drawable.mask_8, R.drawable.mask_9};
    int[] maskIcons = {R.drawable.ic_mask1, R.drawable.ic_mask2, R.drawable.ic_mask3, R.drawable.ic_mask4, R.drawable.ic_mask5,
            R.drawable.ic_mask6, R.drawable.ic_mask7, R.drawable.ic_mask8, R.drawable.ic_mask9};
    ImageView backButton;
    ImageView noneButton;
    ImageView doneButton;

    @Override
    public void onBackPressed()
    {
        // A system back press returns RESULT_OK, which also closes the crop screen; the back
        // button returns RESULT_CANCELED and leaves it open.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_mask);

        maskList = (RecyclerView) findViewById(R.id.rcv_mask);
        bottomLayout = (RelativeLayout) findViewById(R.id.relative_bottom);
        mainImage = (ImageView) findViewById(R.id.img_main);
        backButton = (ImageView) findViewById(R.id.img_back);
        doneButton = (ImageView) findViewById(R.id.img_done);
        noneButton = (ImageView) findViewById(R.id.img_none);

        sourceImage = CropImageActivity.croppedImage;

        mainImage.setImageBitmap(sourceImage);

        // Cleared first so the list holds exactly one bitmap per mask drawable.
        maskBitmaps.clear();
        for(int i : maskDrawables)
        {
            System.gc();
            maskBitmaps.add(BitmapFactory.decodeResource(getResources(), i));
        }
        maskList.setAdapter(new MaskAdapter(MaskImageActivity.this, maskIcons, maskBitmaps));
        maskList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a null mask falls back to the plain crop; a mask left from an earlier visit
                // is kept as it is.
                if(croppedMask == null)
                {
                	// Same width and height with no filtering, so the fallback is the crop itself
                	// with no mask applied.
                	croppedMask =  Bitmap.createScaledBitmap(sourceImage, sourceImage.getWidth(), sourceImage.getHeight(), false);
                	mainImage.setImageBitmap(sourceImage);
                }
                setResult(RESULT_OK);
                finish();
            }
        });
        noneButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
            public void onClick(View v)
            {
				croppedMask =  Bitmap.createScaledBitmap(sourceImage, sourceImage.getWidth(), sourceImage.getHeight(), false);
				mainImage.setImageBitmap(sourceImage);
            }
        });
    }
}
