// Stand-in for the colour picker library's listener: onColorChanged on a pick, onDialogClosing on closing.
package com.onegravity.colorpicker;

public interface ColorPickerListener {
    void onColorChanged(int color);

    void onDialogClosing();
}
