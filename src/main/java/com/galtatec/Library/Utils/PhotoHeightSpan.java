package com.galtatec.Library.Utils;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Raises each line to at least lineHeight pixels; taller lines are left as they are.
 */
public class PhotoHeightSpan implements LineHeightSpan {

    private final int lineHeight;

    public PhotoHeightSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        // Example: lineHeight 60, ascent -40, descent 10 gives extra 10, so descent becomes 20;
        // the added space goes below the text.
        int extra = lineHeight - (fm.descent - fm.ascent);
        if (extra > 0) {
            fm.descent += extra;
            // Keeps bottom from lying above the new descent.
            fm.bottom = Math.max(fm.bottom, fm.descent);
        }
    }
}
