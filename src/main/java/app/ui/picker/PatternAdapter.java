/*
 * Reuses BackgroundAdapter's holder, drawables and context, changing only binding and taps. Each
 * bind shows the selection indicator when the cell's position equals the static
 * EditState.selectedPatternIndex. A tap needs text in the hosting TextStickerActivity. It then
 * records the index, rebinds every cell, hides the reset icon and fills the text with the pattern
 * tiled in both directions. activity.patternBitmaps must line up with drawables by index.
 */
package app.ui.picker;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import belriza.videobackgroundchanger.R;
import belriza.videobackgroundchanger.appdata.activities.TextStickerActivity;
import state.EditState;

/**
 * The pattern picker: BackgroundAdapter's cells, with the selection in EditState.selectedPatternIndex.
 */
public final class PatternAdapter extends BackgroundAdapter {

	public PatternAdapter(Context context, int[] icons) {
		super(context, icons);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, final int position) {
		final BackgroundViewHolder holder = (BackgroundViewHolder) viewholder;
		// The indicator depends only on the static index, so any rebind shows the current choice.
		if (EditState.selectedPatternIndex == position)
			holder.selectedIndicator.setVisibility(View.VISIBLE);
		else
			holder.selectedIndicator.setVisibility(View.GONE);
		holder.image.setImageResource(this.drawables[position]);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast needs the adapter to have been built with a TextStickerActivity as its
				// context; any other context throws ClassCastException on the first tap.
				TextStickerActivity activity = (TextStickerActivity) PatternAdapter.this.context;
				// matches("") is true only for an empty string, so text of only spaces still
				// counts as text.
				if (activity.textView.getText().toString().matches("")) {
					Toast.makeText(activity, activity.getResources().getString(R.string.add_text_first), Toast.LENGTH_SHORT).show();
				} else {
					EditState.selectedPatternIndex = position;
					// Every cell is rebound so that the previously selected cell hides its
					// indicator.
					notifyDataSetChanged();
					// Hidden because a pattern is now applied.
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
