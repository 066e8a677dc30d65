// Stand-in for the colour picker library's dialog: a grid of plain colour swatches.
package com.onegravity.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ColorPickerDialog {
    /**
     * A fixed palette of twelve colours, where the library's dialog lets the user choose any
     * colour.
     */
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.DKGRAY, Color.RED, 0xFFFF8000,
            Color.YELLOW, Color.GREEN, 0xFF008000, Color.CYAN, Color.BLUE, 0xFF8000FF, Color.MAGENTA};
    private static int lastId;
    private final int id = ++lastId;
    private final Dialog dialog;
    private ColorPickerListener listener;

    /**
     * initialColor is unused here, while the library's dialog opens on that colour.
     */
    public ColorPickerDialog(Context context, int initialColor) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        grid.setBackgroundColor(Color.LTGRAY);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorChanged(color);
                    }
                    dialog.dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
        }
        dialog.setContentView(grid);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                EventBus.getDefault().unregister(ColorPickerDialog.this);
                if (listener != null) {
                    listener.onDialogClosing();
                }
            }
        });
    }

    /** Shows the dialog; the returned id is the one a SetColorPickerListenerEvent names. */
    public int show() {
        dialog.show();
        EventBus.getDefault().register(this);
        return id;
    }

    @Subscribe
    public void onListener(SetColorPickerListenerEvent event) {
        if (event.dialogId == id) {
            listener = event.listener;
        }
    }
}
