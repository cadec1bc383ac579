/*
 * Reads the display's pixel size, density and status bar height from the resources once, at
 * construction. The size methods turn design units into pixels by multiplying by density.
 */
package com.galtatec.Library.Utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and the conversion of design units (dp) to pixels.
 */
public class ScreenDimensions {

    public final int width;
    public final int height;
    public final int statusbarHeight;
    public final float density;
    public final int densityDpi;
    public final float scaledDensity;

    protected ScreenDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        densityDpi = metrics.densityDpi;
        scaledDensity = metrics.scaledDensity;

        // The platform's own status_bar_height dimension is looked up by name; an identifier of 0
        // means there is none, giving a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusbarHeight = resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static ScreenDimensions getBaseDimensions(Context context) {
        return new ScreenDimensions(context);
    }

    public int size(int designUnits) {
        // Rounds to the nearest pixel: 15 units at density 1.5 is 22.5, giving 23.
        return Math.round(designUnits * density);
    }

    public int size(float designUnits) {
        return Math.round(designUnits * density);
    }

    public float sizePrecise(int designUnits) {
        return designUnits * density;
    }

    public float sizePrecise(float designUnits) {
        return designUnits * density;
    }
}
