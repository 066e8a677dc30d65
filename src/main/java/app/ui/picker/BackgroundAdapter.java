/*
 * Lists background drawables and, on tap, applies the chosen one as the background of the hosting
 * TextStickerActivity's text view. Selection is kept in the static
 * EditState.selectedBackgroundIndex: binding shows the indicator only on the row matching it, and
 * a tap writes the index and redraws every row. The context must be a TextStickerActivity, since
 * the click handler casts it and reads its textView, bgResetIcon and bgDrawables.
 */
package app.ui.picker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import state.EditState;
import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;

public class BackgroundAdapter extends RecyclerView.Adapter {

	Context context;

	DisplayMetrics displaymetrics;
	int screenHeight, screenWidth;

	int[] drawables;
	public BackgroundAdapter(Context context, int[] drawables) {
		this.context = context;
		this.drawables = drawables;

		// Screen size is read once here and used by every view holder to size rows in proportion
		// to the display.
		displaymetrics = context.getResources().getDisplayMetrics();
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;

	}
	@Override
	public int getItemCount() {
		return this.drawables.length;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bg, parent, false));
	}

	final class BackgroundViewHolder extends RecyclerView.ViewHolder{
		ImageView image;
		ImageView selectedIndicator;
		RelativeLayout container;

		public BackgroundViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img);
			selectedIndicator = (ImageView) view.findViewById(R.id.img1);
			container = (RelativeLayout) view.findViewById(R.id.relative);

			RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) container.getLayoutParams();
			cp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Sizes scale the screen dimensions with integer math; on a 720x1280 screen the
			// container is 720*168/1080 = 112 by 1280*163/1920 = 108 pixels.
			cp.width = screenWidth * 168 / 1080;
			cp.height = screenHeight * 163 / 1920;
			container.setLayoutParams(cp);


			RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			gp.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The image is slightly smaller than the container and the indicator, which share one
			// size, so the indicator extends past the image on each side.
			gp.width = screenWidth * 160 / 1080;
			gp.height = screenHeight * 155 / 1920;
			image.setLayoutParams(gp);

			RelativeLayout.LayoutParams gp1 = (RelativeLayout.LayoutParams) selectedIndicator.getLayoutParams();
			gp1.addRule(RelativeLayout.CENTER_IN_PARENT);
			gp1.width = screenWidth * 168 / 1080;
			gp1.height = screenHeight * 163 / 1920;
			selectedIndicator.setLayoutParams(gp1);
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
		final BackgroundViewHolder holder = (BackgroundViewHolder) viewholder;
		// Selection lives in the static EditState.selectedBackgroundIndex, so it is shared with every other
		// reader of that field.
		if (EditState.selectedBackgroundIndex == position)
			holder.selectedIndicator.setVisibility(View.VISIBLE);
		else
			holder.selectedIndicator.setVisibility(View.GONE);
		holder.image.setImageResource(this.drawables[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.selectedIndicator.setVisibility(View.VISIBLE);
				EditState.selectedBackgroundIndex = position;
				// Rebinding every row hides the indicator on the previously selected one.
				BackgroundAdapter.this.notifyDataSetChanged();
				TextStickerActivity activity = (TextStickerActivity) BackgroundAdapter.this.context;
				// The selection is stored even when the text is empty; only applying the
				// background is skipped and a toast shown instead.
				if (activity.textView.getText().toString().matches("")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
				} else {
					activity.bgResetIcon.setVisibility(View.GONE);
					// The drawable comes from the activity's bgDrawables, not this adapter's
					// drawables array, so the two must line up by position.
					activity.textView.setBackgroundResource(activity.bgDrawables[position]);
				}
			}
		});
	}
}
