/*
 * Factory that returns a new renderer instance on each call: CIRCLE gives the simple renderer and
 * FLOWER the flower one.
 */
package com.galtatec.Library.Views.ColorPicker.builder;

import com.galtatec.Library.Views.ColorPicker.ColorPickerView;
import com.galtatec.Library.Views.ColorPicker.renderer.AbsColorWheelRenderer;
import com.galtatec.Library.Views.ColorPicker.renderer.ColorWheelRenderer;
import com.galtatec.Library.Views.ColorPicker.renderer.FlowerColorWheelRenderer;
import com.galtatec.Library.Views.ColorPicker.renderer.SimpleColorWheelRenderer;

public class ColorWheelRendererBuilder 
{

	public static ColorWheelRenderer getRenderer(ColorPickerView.WHEEL_TYPE wheelType) 
	{
		AbsColorWheelRenderer renderer;
		switch (wheelType) 
		{
			case CIRCLE:
				renderer = new SimpleColorWheelRenderer();
				break;
			case FLOWER:
				renderer = new FlowerColorWheelRenderer();
				break;
			// Any other enum value ends in an IllegalArgumentException. A null type fails earlier
			// with a NullPointerException from the switch.
			default:
				throw new IllegalArgumentException("wrong WHEEL_TYPE");
		}


		return renderer;
	}

}
