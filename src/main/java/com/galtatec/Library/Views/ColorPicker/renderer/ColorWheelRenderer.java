/*
 * Contract for colour wheel renderers: configured through initWith, rendered by draw, and queried
 * for their ColorCircle list.
 */
package com.galtatec.Library.Views.ColorPicker.renderer;

import com.galtatec.Library.Views.ColorPicker.ColorCircle;

import java.util.List;

public interface ColorWheelRenderer
{

	void initWith(ColorWheelRenderOption colorWheelRenderOption);

	ColorWheelRenderOption getRenderOption();

	List<ColorCircle> getColorCircleList();

	void draw();

}
