/*
 * A FontFitTextView that draws glyphs from the icon font. Every constructor calls init, which
 * applies Font.ICONS and centred gravity. Some constructors then set the glyph text from a string
 * resource or a plain string, and optionally a colour.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;

import com.galtatec.Library.Views.FontFitTextView;
import com.galtatec.PhotoApp.Common.Styling.Font;

public class Icon extends FontFitTextView {
	
    public Icon(Context context) {
        super(context);
        init();
    }
    
	public Icon(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Icon(Context context, @StringRes int resId, @ColorInt int color) {
		super(context);
        init();
		setText(resId);
		setTextColor(color);
	}

	public Icon(Context context, String icon) {
		super(context);
        init();
		setText(icon);
	}

	public Icon(Context context, String icon, @ColorInt int color) {
		super(context);
		init();
		setText(icon);
		setTextColor(color);
	}

    private void init() {
        // In the layout editor's preview, the icon typeface and gravity are not applied.
        if (!isInEditMode()) {
            setTypeface(Font.ICONS.get(getContext()));
			setGravity(Gravity.CENTER);
        }
    }
}
