/*
 * Renders one comment line under an album item as a TextView, showing the author's name, the
 * comment text, or both, with alternating background colors by row index. setData picks the
 * styling from which strings pass StringUtil.isGoodString, and recycle clears and hides the view
 * for reuse. ViewDimensions holds the text size, colors, padding and typefaces shared by all rows.
 * It also holds the two label strings that AlbumItemComments wraps around its total count.
 */
package com.galtatec.PhotoApp.Features.Album.V1.Main;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;

@SuppressWarnings("all")
public class AlbumItemComment extends TextView {
    protected final ViewDimensions viewDimensions;
    protected Object data;

    public AlbumItemComment(ToolKit tk, ViewDimensions viewDimensions) {
        super(tk.context);
        this.viewDimensions = viewDimensions;

        this.setTypeface(this.viewDimensions.typefaceReg);
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.viewDimensions.textSize);
        this.setTextColor(this.viewDimensions.textColor);
        // The minimum height matches the action button row height, so single-line comments line up
        // with it.
        this.setMinimumHeight(tk.dim.feedPartHeight - tk.size(6));
        this.setPadding(viewDimensions.sidePadding, 0, viewDimensions.sidePadding, 0);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public void setData(Object data, String pFullName, String pComment, int index) {
        this.data = data;
        // A null item recycles the view, but the code still goes on to evaluate the strings below.
        if (this.data == null) this.recycle();

        boolean fullNameGood = StringUtil.isGoodString(pFullName);
        boolean commentGood = StringUtil.isGoodString(pComment);

        // With both strings present, the text is "name comment" with only the name bolded by a
        // span. For "Ana" and "nice", the text is "Ana nice" and characters 0 to 3 are bold.
        if (fullNameGood && commentGood) {
            // Typeface, size and color are reapplied on each bind because this view is reused and
            // the name-only branch switches to the bold typeface.
            this.setTypeface(viewDimensions.typefaceReg);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.textSize);
            this.setTextColor(viewDimensions.textColor);

            StringBuilder sb = new StringBuilder();

            if (fullNameGood) {
                sb.append(pFullName);
                if (commentGood) {
                    sb.append(" ").append(pComment);
                }
            } else if (commentGood) {
                sb.append(pComment);
            }

            SpannableStringBuilder sBuilder = new SpannableStringBuilder(sb.toString());
            sBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, pFullName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.setText(sBuilder, BufferType.SPANNABLE);
        } else if (fullNameGood) {
            // With only a name, the whole text uses the bold typeface instead of a span.
            this.setTypeface(viewDimensions.typefaceBold);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.textSize);
            this.setTextColor(viewDimensions.textColor);
            this.setText(pFullName);
        } else if (commentGood) {
            this.setTypeface(viewDimensions.typefaceReg);
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimensions.textSize);
            this.setTextColor(viewDimensions.textColor);
            this.setText(pComment);
        } else {
            // With neither string usable, the view is recycled and the method returns early, so
            // the background and visibility below are not applied and the view stays GONE.
            this.recycle();
            return;
        }

        // Even indices get backgroundColor and odd ones get backgroundColorOdd, so rows 0 and 2
        // match and row 1 differs.
        this.setBackgroundColor((index % 2 == 0) ? viewDimensions.backgroundColor : viewDimensions.backgroundColorOdd);
        this.setVisibility(View.VISIBLE);

    }

    public void recycle() {
        this.setText("");
        // GONE makes a recycled row take no space in the parent LinearLayout.
        this.setVisibility(View.GONE);
        this.setBackgroundColor(Color.TRANSPARENT);
        this.data = null;
    }

    public static class ViewDimensions {
        public final int textSize;
        public final int textColor;
        public final int sidePadding;
        public final String allComments1;
        public final String allComments2;
        public final int backgroundColor;
        public final int backgroundColorOdd;
        public final Typeface typefaceReg;
        public final Typeface typefaceBold;

        public ViewDimensions(ToolKit tk) {
            textSize = tk.size(14);
            textColor = tk.getColor(2131296265);
            sidePadding = tk.size(8);
            // allComments1 and allComments2 are the prefix and suffix placed around the total
            // comment count.
            allComments1 = tk.getString(2131165248);
            allComments2 = tk.getString(2131165249);
            backgroundColor = tk.getColor(2131296266);
            backgroundColorOdd = tk.getColor(2131296267);
            typefaceReg = tk.fontLight();
            typefaceBold = tk.fontMedium();
        }
    }
}
