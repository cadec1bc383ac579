/*
 * Builds a one-layer LayerDrawable holding a solid PaintDrawable with rounded corners.
 */
package com.galtatec.Library.Views;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * <p/>
 * Draw rectangles with rounded corners.
 */

public class RoundedCornerDrawable extends LayerDrawable {

    protected RoundedCornerDrawable(Drawable... layers) {
        super(layers);
    }

    public static RoundedCornerDrawable solid(int color, float cornerRadius) {

        RectShape shape = new RectShape();

        PaintDrawable shapeDrawable = new PaintDrawable(color);
        shapeDrawable.setShape(shape);

        // setCornerRadius decides the final outline: a positive radius rounds the corners and zero
        // leaves a plain rectangle.
        shapeDrawable.setCornerRadius(cornerRadius);

        return new RoundedCornerDrawable(shapeDrawable);
    }
}
