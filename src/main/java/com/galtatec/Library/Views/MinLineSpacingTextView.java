package com.galtatec.Library.Views;

import android.content.Context;
import android.text.SpannableString;
import android.util.TypedValue;
import android.widget.TextView;

import com.galtatec.Library.Utils.PhotoHeightSpan;

/**
 * Set the minimum line spacing for the text view.
 */
public class MinLineSpacingTextView extends TextView {

    protected final int lineHeight;
    protected final int textHeight;

    public MinLineSpacingTextView(Context context, int textHeight, float densityScale) {

        super(context);

        this.textHeight = textHeight;

        // Empirical pad in pixels, added after the density division.
        int cJUST = 3; // I dunno why through the wonders of math the text is not at the desired height
                       // without justifying these values by cJUST

        lineHeight = (int) (textHeight / densityScale) + cJUST;

        // Note that setTextSize() does not take space buffering into account by itself.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
    }

    public static class OtherSpan {

        /** The span object to be set in the spannable string (besides the PhotoHeightSpan). */
        public Object span;
        /** Start position, inclusive */
        public int start;
        /** End position, exclusive */
        public int end;
        /** Span flags */
        public int flags;
    }

    public void setSpannedText(String tag, OtherSpan... otherSpan) {

        if (tag == null) {
            setText("");
        }
        else {

            PhotoHeightSpan heightSpan = new PhotoHeightSpan(lineHeight);

            SpannableString span = new SpannableString(tag);
            // Flags 0 are used for the height span across the whole text.
            span.setSpan(heightSpan, 0, tag.length(), 0);

            // The varargs array is null only when a caller passes null explicitly; a null element
            // in it throws.
            if (otherSpan != null) {
                for (OtherSpan oSpan : otherSpan) {
                    // The height span is set first and the extra spans after it, over the ranges
                    // the caller gives; a bad range throws.
                    span.setSpan(oSpan.span, oSpan.start, oSpan.end, oSpan.flags);
                }
            }

            setText(span);
        }
    }
}
