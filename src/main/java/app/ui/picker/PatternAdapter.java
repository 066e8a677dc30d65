package app.ui.picker;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;
import state.EditState;

public final class PatternAdapter extends RecyclerView.Adapter {

	Context context;

	DisplayMetrics displaymetrics;
	int screenHeight, screenWidth;

	int[] icons;
	public PatternAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;

		displaymetrics = context.getResources().getDisplayMetrics();
		screenHeight = displaymetrics.heightPixels;
		screenWidth = displaymetrics.widthPixels;
	}
	@Override
	public int getItemCount() {
		return this.icons.length;
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int viewType) {
		return new PatternViewHolder(LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.row_bg, paramViewGroup, false));
	}

	final class PatternViewHolder extends RecyclerView.ViewHolder{
		ImageView image;
		ImageView selectedIndicator;
		RelativeLayout container;

		public PatternViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img);
			selectedIndicator = (ImageView) view.findViewById(R.id.img1);
			container = (RelativeLayout) view.findViewById(R.id.relative);

			// Same 1080x1920 reference sizing as BackgroundAdapter.
			RelativeLayout.LayoutParams cp = (RelativeLayout.LayoutParams) container.getLayoutParams();
			cp.addRule(RelativeLayout.CENTER_IN_PARENT);
			cp.width = screenWidth * 168 / 1080;
			cp.height = screenHeight * 163 / 1920;
			container.setLayoutParams(cp);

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
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
		final PatternViewHolder holder = (PatternViewHolder) viewholder;
		if (EditState.selectedPatternIndex == position)
			holder.selectedIndicator.setVisibility(View.VISIBLE);
		else
			holder.selectedIndicator.setVisibility(View.GONE);
		holder.image.setImageResource(this.icons[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				TextStickerActivity activity = (TextStickerActivity) PatternAdapter.this.context;
				if (activity.textView.getText().toString().matches("")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
				} else {
					EditState.selectedPatternIndex = position;
					notifyDataSetChanged();
					activity.patternResetIcon.setVisibility(View.GONE);
					// The pattern fills the glyphs through the text paint; setting the text again redraws it.
					activity.textView.getPaint().setShader(new BitmapShader(activity.patternBitmaps.get(position),
							Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
					activity.textView.setText(activity.inputText);
				}
			}
		});
	}
}
