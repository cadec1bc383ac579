package com.galtatec.Library.Views.ColorPicker.renderer;

/**
 * Dots of one size on every ring.
 */
public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {

	@Override
	protected float dotRadius(float fraction) {
		// Ignores the fraction, so every ring uses cSize.
		return colorWheelRenderOption.cSize;
	}
}
