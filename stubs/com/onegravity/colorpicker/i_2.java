// Stand-in for the colour picker library's event that gives the open dialog its listener.
package com.onegravity.colorpicker;

public class i_2 {
    public final int dialogId;
    public final c_2 listener;

    public i_2(int dialogId, c_2 listener) {
        this.dialogId = dialogId;
        this.listener = listener;
    }
}
