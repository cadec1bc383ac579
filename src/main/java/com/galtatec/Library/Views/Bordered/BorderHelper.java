/*
 * Builds a bordered background from two stacked fills: a border-coloured shape with the outer
 * corner radii sits behind a background-coloured shape with the inner radii. The inner shape is
 * inset on every side by the border thickness, so the border shows as a frame. The constructor
 * builds everything at once. The owner installs getDrawable() as a view background and passes the
 * view's rect to onLayout after layout.
 */
package com.galtatec.Library.Views.Bordered;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;

public class BorderHelper
{
    private int backgroundColor = Color.WHITE;
    private int borderColor = Color.BLACK;
    /**
     * Eight radii in the form PaintDrawable expects: x and y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners. The only constructor replaces these defaults with the
     * caller's arrays and keeps them by reference.
     */
    private float[] outerRadius = new float[]{0,0,0,0,0,0,0,0};
    private float[] innerRadius = new float[]{0,0,0,0,0,0,0,0};
    private int borderThickness = 1;

    private PaintDrawable borderDrawable, backgroundDrawable;
    private LayerDrawable layerDrawable;

    public BorderHelper(int backgroundColor, int borderColor, float[] outerRadius, float[] innerRadius, int borderThickness)
    {
        this.backgroundColor = backgroundColor;
        this.borderColor = borderColor;
        this.outerRadius = outerRadius;
        this.innerRadius = innerRadius;
        this.borderThickness = borderThickness;

        init();
    }

    private void init()
    {
        borderDrawable = new PaintDrawable(borderColor);
        borderDrawable.setShape(new RectShape());
        borderDrawable.setCornerRadii(outerRadius);

        backgroundDrawable = new PaintDrawable(backgroundColor);
        backgroundDrawable.setShape(new RectShape());
        backgroundDrawable.setCornerRadii(innerRadius);

        layerDrawable = new LayerDrawable(new Drawable[]{borderDrawable, backgroundDrawable});
        layerDrawable.setLayerInset(1, borderThickness, borderThickness, borderThickness, borderThickness);
    }

    public LayerDrawable getDrawable()
    {
        return layerDrawable;
    }

    /**
     * The inner fill is shrunk by the thickness on each edge, e.g. bounds 0,0,100,50 with
     * thickness 2 give 2,2,98,48.
     */
    public void onLayout(Rect bounds)
    {
        backgroundDrawable.setBounds(bounds.left + borderThickness, bounds.top  + borderThickness, bounds.right  - borderThickness, bounds.bottom  - borderThickness);
    }
}
