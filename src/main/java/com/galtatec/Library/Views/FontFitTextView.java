/*
 * Resizes the text so it fills the width and height the layout sets, by binary search on a copy of
 * the view's paint. onTextChanged and onSizeChanged both call refitText with the current text and
 * size, so new text or a new size starts a fresh fit. With only the width set, the text is only
 * ever shrunk from its current size, never grown.
 */
package com.galtatec.Library.Views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes its text to the largest size that fits the view's set width and height. A side that wraps
 * its content does not limit the size; when both wrap, the text size is left as it is.
 */
public class FontFitTextView extends TextView {

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns without change when there are no layout params yet, no text, neither side is fixed,
     * or a fixed side has no room left after padding.
     */
    private void refitText(CharSequence text, int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null || text == null || text.length() == 0)
            return;
        boolean fitWidth = params.width != ViewGroup.LayoutParams.WRAP_CONTENT;
        boolean fitHeight = params.height != ViewGroup.LayoutParams.WRAP_CONTENT;
        int availableWidth = width - getPaddingLeft() - getPaddingRight();
        int availableHeight = height - getPaddingTop() - getPaddingBottom();
        if ((!fitWidth && !fitHeight) || (fitWidth && availableWidth <= 0) || (fitHeight && availableHeight <= 0))
            return;

        // Measures on a copy so the trial sizes do not touch the view's own paint until the final
        // setTextSize.
        TextPaint paint = new TextPaint(getPaint());
        String s = text.toString();
        // The upper bound is the height when it is fixed, else the current size. For example, with
        // a height of 40 px the search starts at 21 px and stops after seven halvings, once the
        // gap is at most 0.5.
        float lo = 2, hi = fitHeight ? availableHeight : getTextSize();
        // With only the width fixed, text that already fits at its current size is left alone.
        if (!fitHeight && paint.measureText(s) <= availableWidth)
            return;
        while (hi - lo > 0.5f) {
            float size = (hi + lo) / 2;
            paint.setTextSize(size);
            // A size that overflows a fixed side lowers the upper bound; otherwise it becomes the
            // new lower bound.
            if ((fitWidth && paint.measureText(s) > availableWidth) || (fitHeight && paint.getFontSpacing() > availableHeight))
                hi = size;
            else
                lo = size;
        }
        // Sets the largest size that was found to fit, in pixels; 2 px is the smallest it can be.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the refit when the size did not actually change.
        if (w != oldw || h != oldh)
            refitText(getText(), w, h);
    }
}
