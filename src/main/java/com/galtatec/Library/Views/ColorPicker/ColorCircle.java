package com.galtatec.Library.Views.ColorPicker;

/**
 * One dot of the colour wheel: its centre on the canvas and its colour.
 */
public class ColorCircle {

    public final float x;
    public final float y;
    public final int color;

    public ColorCircle(float x, float y, int color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    /**
     * Squared distance suffices to compare which dot is nearer, with no square root.
     */
    public float sqDist(float px, float py) {
        return (x - px) * (x - px) + (y - py) * (y - py);
    }
}
