/*
 * Fullscreen grid of the fixed sticker drawables, fed by an anonymous BaseAdapter whose square
 * cells are each a quarter of the screen width. A tap decodes the chosen drawable into the static
 * stickerBitmap, sets RESULT_OK and finishes. The caller reads the bitmap from that static once it
 * gets the result. The static outlives this activity and keeps the last chosen sticker until the
 * next tap replaces it.
 */
package belriza.videobackgroundchanger.appdata.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import belriza.videobackgroundchanger.R;

/**
 * Grid of stickers. A tap hands the chosen sticker back through stickerBitmap with RESULT_OK;
 * back leaves with the default RESULT_CANCELED.
 */
public class StickerActivity extends AppCompatActivity {

    /**
     * Static handoff to the caller; it still holds the bitmap after this activity finishes.
     */
    public static Bitmap stickerBitmap;

    /**
     * Array order is grid order; getItem returns the drawable resource id at a position.
     */
    int[] stickers = new int[]{
            R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3, R.drawable.sticker_4,
            R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7, R.drawable.sticker_8};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);
        // Integer division, e.g. 1080 px wide gives 270 px cells; the padding 270 / 8 truncates to
        // 33 px per side.
        final int cellSize = getResources().getDisplayMetrics().widthPixels / 4;
        GridView grid = (GridView) findViewById(R.id.grid_sticker);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.length;
            }

            @Override
            public Object getItem(int position) {
                return stickers[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only this adapter fills the grid and it only makes ImageViews, so a recycled
                // convertView can be cast.
                ImageView image = (ImageView) convertView;
                // Size and padding are set once when a cell is created; recycled cells keep them
                // and only swap the image.
                if (image == null) {
                    image = new ImageView(StickerActivity.this);
                    image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
                    image.setPadding(cellSize / 8, cellSize / 8, cellSize / 8, cellSize / 8);
                }
                image.setImageResource(stickers[position]);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Decoded on the main thread at tap time, replacing any earlier sticker held in
                // the static.
                stickerBitmap = BitmapFactory.decodeResource(getResources(), stickers[position]);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
