/*
 * Lists font previews loaded from the assets fonts folder and, on tap, applies the chosen typeface
 * to the hosting TextStickerActivity's text view. The selected row lives in the adapter's own
 * selectedPosition field, so it starts on the first row and resets whenever the adapter is
 * recreated. A tap updates selectedPosition and rebinds all rows; if the text view has text it
 * also stores the index in activity.fontIndex and sets the typeface. The context must be a
 * TextStickerActivity because the click handler casts it.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;

public final class FontAdapter extends RecyclerView.Adapter {

	Context context;
	DisplayMetrics displaymetrics;
	int screenHeight, screenWidth;
	/**
	 * Starts at 0, so the first row shows its indicator before any tap.
	 */
	int selectedPosition = 0;
	/**
	 * Overwritten on every bind, so it holds only the path of the most recently bound row.
	 */
	String currentFontPath;
	String[] fontNames;

	public FontAdapter (Context context, String[] fontNames){
		this.context = context;
		this.fontNames = fontNames;
		displaymetrics = this.context.getResources().getDisplayMetrics();
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}

	@Override
	public int getItemCount() {
		return this.fontNames.length;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_font_style, parent, false));
	}

	public final class FontViewHolder extends RecyclerView.ViewHolder
	{
		TextView fontPreview;
		RelativeLayout container;
		ImageView selectedIndicator,image;

		public FontViewHolder(View view) {
			super(view);
			fontPreview = (TextView) view.findViewById(R.id.tv_font);
			container = (RelativeLayout)view.findViewById(R.id.main);
			selectedIndicator = (ImageView) view.findViewById(R.id.img1);
			image = (ImageView)view.findViewById(R.id.img);

			// The cast requires the container's parent in row_font_style to be a LinearLayout,
			// which is why gravity is set rather than a RelativeLayout rule; on a 1080-wide screen
			// the width is exactly 168 pixels.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
			lp.width = screenWidth * 168 / 1080;
			lp.height = screenHeight * 163 / 1920;
			lp.gravity = Gravity.CENTER;
			container.setLayoutParams(lp);

			RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) image.getLayoutParams();
			gp.addRule(RelativeLayout.CENTER_IN_PARENT);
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
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, final int position) {
		final FontViewHolder holder = (FontViewHolder) viewholder;
		if(selectedPosition == position) {
			holder.selectedIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.selectedIndicator.setVisibility(View.GONE);
		}
		currentFontPath = "fonts/" +fontNames[position];
		// Each bind loads the typeface from assets again; nothing is cached between binds.
		holder.fontPreview.setTypeface(Typeface.createFromAsset(this.context.getAssets(), currentFontPath));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(context != null) {
					holder.selectedIndicator.setVisibility(View.VISIBLE);
					// Stored before the empty-text check, so the mark moves even when no font is
					// applied.
					selectedPosition = position;
					FontAdapter.this.notifyDataSetChanged();
					TextStickerActivity activity = (TextStickerActivity) FontAdapter.this.context;
					if (activity.textView.getText().toString().matches("")) {
						Toast.makeText(activity, activity.getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
					} else {
						// The tapped position is stored in activity.fontIndex.
						activity.fontIndex = position;
						// The name is read from the activity's fontNames rather than this
						// adapter's array, so both must list fonts in the same order for the
						// applied font to match the tapped preview.
						String customFont = activity.fontNames[position];
						activity.textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + customFont));

					}
				}
			}
		});
	}
}
