/*
 * Static float helpers for linear mapping between coordinate ranges and for a rectangle's
 * width-to-height ratio.
 */
package app.bitmap;

import android.graphics.Rect;

public final class GeometryUtils
{
    public static float mapFraction(float dest0, float dest1, float src0, float t)
    {
		return dest1 - t * (src0 - dest0);
	}

    public static float aspectRatio(Rect rect)
    {
        // A zero height gives infinity or NaN from float division rather than an exception.
        return(float)rect.width() / rect.height();
	}

    public static float inverseScale(float dest0, float dest1, float src1, float scale)
    {
        return src1 - (dest1 - dest0) / scale;
	}

    public static float shiftByFraction(float dest0, float dest1, float src0, float t)
    {
		return dest0 + t * (src0 - dest1);
	}
}
