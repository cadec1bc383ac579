package com.galtatec.Library.Views.ColorPicker.renderer;

/**
 * Dots that grow from the centre outwards, so the outer rings open like petals.
 */
public class FlowerColorWheelRenderer extends AbsColorWheelRenderer {

	@Override
	protected float dotRadius(float fraction) {
		// Half of cSize at the centre, growing to 1.5 times cSize on the outer ring.
		return colorWheelRenderOption.cSize * (0.5f + fraction);
	}
}
