// Stand-in for the colour picker library's event that gives the open dialog its listener.
package com.onegravity.colorpicker;

public class SetColorPickerListenerEvent {
    public final int dialogId;
    public final ColorPickerListener listener;

    public SetColorPickerListenerEvent(int dialogId, ColorPickerListener listener) {
        this.dialogId = dialogId;
        this.listener = listener;
    }
}
