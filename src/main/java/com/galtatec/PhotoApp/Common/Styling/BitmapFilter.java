package com.galtatec.PhotoApp.Common.Styling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

/**
 * Image filters for the filter screen: 4x5 colour matrices for ColorMatrixColorFilter, paints and
 * colour filters, and a blur.
 */
public final class BitmapFilter {

    private BitmapFilter() {
    }

    //<editor-fold desc="Colour matrices">
    /**
     * Sepia toning; brightness is added to each colour channel (0 for none).
     */
    public static float[] sepiaFilter(float brightness) {
        // Each row holds the R, G, B and A multipliers and then an offset on the 0..255 scale. The
        // alpha row leaves transparency as it is.
        return new float[]{
                0.393f, 0.769f, 0.189f, 0, brightness,
                0.349f, 0.686f, 0.168f, 0, brightness,
                0.272f, 0.534f, 0.131f, 0, brightness,
                0, 0, 0, 1, 0};
    }

    public static float[] greyFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives luminance-weighted grey and keeps alpha.
        matrix.setSaturation(0);
        return matrix.getArray();
    }

    /**
     * Black and white: the luminance is pushed to 0 or 255 around the middle grey.
     */
    public static float[] binaryFilter() {
        // With k = 255 and the offset at -32512, luminance L becomes 255 * (L - 128) + 128,
        // clamped to 0..255. So L = 128 stays 128, L = 127 goes to 0, and L = 129 goes to 255.
        final float k = 255f;
        final float offset = -128f * k + 128f;
        return new float[]{
                0.299f * k, 0.587f * k, 0.114f * k, 0, offset,
                0.299f * k, 0.587f * k, 0.114f * k, 0, offset,
                0.299f * k, 0.587f * k, 0.114f * k, 0, offset,
                0, 0, 0, 1, 0};
    }

    public static float[] invertFilter() {
        // Each colour channel becomes 255 minus itself, and alpha is kept.
        return new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0};
    }

    public static float[] alphaBlueFilter() {
        return new float[]{
                0.5f, 0, 0, 0, 0,
                0, 0.8f, 0, 0, 20,
                0, 0, 1, 0, 70,
                0, 0, 0, 1, 0};
    }

    public static float[] alphaPinkFilter() {
        return new float[]{
                1, 0, 0, 0, 70,
                0, 0.6f, 0, 0, 0,
                0, 0, 0.8f, 0, 50,
                0, 0, 0, 1, 0};
    }
    //</editor-fold>

    public static Paint lightingFilter(int mul, int add) {
        // LightingColorFilter multiplies RGB by mul and then adds add; alpha is not affected.
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(mul, add));
        return paint;
    }

    /**
     * Scales the colour channels by factor, e.g. 0.5 for half brightness.
     */
    public static ColorFilter dimFilter(float factor) {
        ColorMatrix matrix = new ColorMatrix();
        // An alpha scale of 1 keeps transparency; only the colours are scaled.
        matrix.setScale(factor, factor, factor, 1);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Returns a blurred copy: a box blur run horizontally then vertically, with the radius
     * clamped to 1..25 as RenderScript's blur clamps it.
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, float radius) {
        // For example, a radius of 0.4 rounds to 0 and becomes 1, and a radius of 30 becomes 25.
        final int r = Math.max(1, Math.min(25, Math.round(radius)));
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();

        // Two int arrays of width * height are needed. A 1000x1000 bitmap takes about 4 MB each.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // The first pass blurs rows, with pixels 1 apart and lines width apart. The second swaps
        // these to blur columns and writes back into pixels.
        boxBlur(pixels, temp, width, height, r, 1, width);
        boxBlur(temp, pixels, height, width, r, width, 1);

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with its r neighbours on each side along one direction, for every line.
     * step is the index distance between pixels of a line, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            final int start = line * lineStep;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Indices beyond either end repeat the edge pixel, so the window always holds 2r +
                // 1 samples and the divisor stays fixed.
                int p = in[start + Math.max(0, Math.min(length - 1, i)) * step];
                a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
            }
            final int count = 2 * r + 1;
            for (int i = 0; i < length; i++) {
                // The pixel is written before the window slides. The sum covers i - r..i + r, and
                // adding i + r + 1 and removing i - r then gives the window for i + 1.
                out[start + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (green / count) << 8 | (int) (blue / count);
                int add = in[start + Math.min(length - 1, i + r + 1) * step];
                int remove = in[start + Math.max(0, i - r) * step];
                a += (add >>> 24) - (remove >>> 24);
                red += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                green += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                blue += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }
}
