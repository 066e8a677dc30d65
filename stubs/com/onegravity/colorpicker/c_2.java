// Stand-in for the colour picker library's listener: a() on closing, a(color) on a pick.
package com.onegravity.colorpicker;

public interface c_2 {
    void a();

    void a(int color);
}
