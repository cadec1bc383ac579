/*
 * An Icon drawn inside a rounded, rimmed background that shows its glyph only when selected and
 * shows empty text otherwise. init supplies the glyph resource and the BorderHelper, and it
 * reapplies the current selection state.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.StringRes;

import com.galtatec.Library.Views.Bordered.BorderHelper;

public class RoundedCheckBoxIcon extends Icon {

	private boolean selected;
	private int iconRes;
	
	private BorderHelper helper;

	public RoundedCheckBoxIcon(Context context) {
		super(context);
		selected = false;
	}
	
	public void init(int backgroundColor, int rimColor, final float rx, final float ry, int rimWidth, @StringRes int id) {
		iconRes = id;

		// All corners get the same radius, because the arrays repeat rx eight times and ry eight
		// times.
		helper = new BorderHelper(backgroundColor, rimColor, new float[] { rx, rx, rx, rx, rx, rx, rx, rx }, new float[] { ry, ry, ry, ry, ry, ry, ry, ry }, rimWidth);
		super.setBackgroundDrawable(helper.getDrawable());
		setTextColor(rimColor);
		// Padding equal to the rim width keeps the glyph inside the rim.
		setPadding(rimWidth, rimWidth, rimWidth, rimWidth);
		
		// The current state is reapplied so the text matches it after init.
		if (selected) {
			super.setText(iconRes);
		}
		else {
			super.setText("");
		}
	}
	
	/**
	 * Flips the state, updates the glyph, and returns the new state.
	 */
	public boolean toggleSelected() {
		selected = !selected;
		if (selected) {
			super.setText(iconRes);
		}
		else {
			super.setText("");
		}
		return selected;
	}
	
	@Override
	public boolean isSelected() {
		return selected;
	}
	
	@Override
	public void setSelected(boolean isSelected) {
		selected = isSelected;
		if (selected) {
			super.setText(iconRes);
		}
		else {
			super.setText("");
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Before each draw, the helper receives the current drawing rectangle. This step is
		// skipped until init has created the helper.
		if (helper != null) {
			Rect localRect = new Rect();
			super.getDrawingRect(localRect);
			helper.onLayout(localRect);
		}
		super.onDraw(canvas);
	}
}
