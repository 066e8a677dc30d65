/*
 * Lists mask thumbnails and, on tap, cuts the hosting MaskImageActivity's source image to the
 * chosen mask shape and shows the result in its mainImage. The item count comes from masks, the
 * thumbnails from maskResIds and the applied mask from activity.maskBitmaps, so all three must be
 * indexed alike. The result is also published in the static field MaskImageActivity.croppedMask.
 * The context must be a MaskImageActivity because the click handler casts it.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.MaskImageActivity;

import java.util.ArrayList;

public final class MaskAdapter extends RecyclerView.Adapter {

	Context context;
	DisplayMetrics displaymetrics;
	int screenHeight, screenWidth;
	ArrayList<Bitmap> masks;
	int[] maskResIds;

	public MaskAdapter(Context context, int[] maskResIds, ArrayList<Bitmap> masks) {
		this.context = context;
		this.masks = masks;
		this.maskResIds = maskResIds;

		displaymetrics = this.context.getResources().getDisplayMetrics();
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}

	@Override
	public int getItemCount() {
		// Counting from masks means maskResIds must be at least as long, or binding a later row
		// indexes past its end.
		return this.masks.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MaskViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_mask, parent, false));
	}

	public final class MaskViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		RelativeLayout container;

		public MaskViewHolder(View view) {
			super(view);
			container = (RelativeLayout) view.findViewById(R.id.relative_mask);
			image = (ImageView) view.findViewById(R.id.img_mask);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
			lp.width = screenWidth * 140 / 1080;
			lp.height = screenHeight * 128 / 1920;
			lp.gravity = Gravity.CENTER;
			container.setLayoutParams(lp);

			RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			gp.width = screenWidth * 140 / 1080;
			gp.height = screenHeight * 128 / 1920;
			gp.addRule(RelativeLayout.CENTER_IN_PARENT);
			image.setLayoutParams(gp);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
		final MaskViewHolder holder = (MaskViewHolder) viewholder;
		holder.image.setImageResource(this.maskResIds[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MaskImageActivity activity = (MaskImageActivity) MaskAdapter.this.context;
				Bitmap bitmap = activity.sourceImage;
				// The mask is stretched to the source image's exact size, ignoring its aspect
				// ratio, so the two overlay pixel for pixel.
				Bitmap maskImage = Bitmap.createScaledBitmap(activity.maskBitmaps.get(position), activity.sourceImage.getWidth(), activity.sourceImage.getHeight(), false);
				Bitmap resultBitmap = Bitmap.createBitmap(maskImage.getWidth(), maskImage.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(resultBitmap);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps what is already on the canvas only where the mask has alpha, scaled
				// by that alpha; where the mask is transparent the result is transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

				// Order matters: the source is drawn first with no paint so it becomes the
				// destination, then the mask is drawn over it with DST_IN.
				mCanvas.drawBitmap(bitmap, 0f, 0f, null);
				mCanvas.drawBitmap(maskImage, 0f, 0f, paint);
				paint.setXfermode(null);
				// Each tap allocates a new scaled mask and a new ARGB_8888 result, replacing the
				// previous croppedMask reference.
				MaskImageActivity.croppedMask = resultBitmap;
				activity.mainImage.setImageBitmap(MaskImageActivity.croppedMask);
			}
		});
	}
}
