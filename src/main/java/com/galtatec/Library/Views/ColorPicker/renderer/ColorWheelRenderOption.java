/*
 * Mutable holder of public drawing settings and the target canvas, handed to a renderer's
 * initWith.
 */
package com.galtatec.Library.Views.ColorPicker.renderer;

import android.graphics.Canvas;

public class ColorWheelRenderOption
{
	public float 	alpha;
	public float 	lightness;
	public float 	cSize;
	public int 		density;
	public float 	strokeWidth;
	public float 	maxRadius;
	public Canvas targetCanvas;
}
