package com.galtatec.Library.Views.ColorPicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.galtatec.Library.Views.ColorPicker.ColorCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the wheel as rings of dots around the canvas centre: the hue follows the angle, the
 * saturation the distance from the centre, and the value is the option's lightness. Subclasses
 * choose each ring's dot radius.
 */
public abstract class AbsColorWheelRenderer implements ColorWheelRenderer {

	protected ColorWheelRenderOption colorWheelRenderOption;
	protected final List<ColorCircle> colorCircleList = new ArrayList<>();

	/**
	 * @param fraction the ring's distance from the centre, 0 to 1
	 */
	protected abstract float dotRadius(float fraction);

	@Override
	public void initWith(ColorWheelRenderOption colorWheelRenderOption) {
		this.colorWheelRenderOption = colorWheelRenderOption;
		// Dropped here so circles from a previous option are not reported before the next draw.
		colorCircleList.clear();
	}

	@Override
	public ColorWheelRenderOption getRenderOption() {
		return colorWheelRenderOption;
	}

	@Override
	public List<ColorCircle> getColorCircleList() {
		return colorCircleList;
	}

	@Override
	public void draw() {
		ColorWheelRenderOption option = colorWheelRenderOption;
		Canvas canvas = option.targetCanvas;
		float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
		int alpha = Math.round(option.alpha * 255);
		// At least two rings, so the divisor rings - 1 below is never zero.
		int rings = Math.max(option.density, 2);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float[] hsv = new float[3];

		colorCircleList.clear();
		for (int i = 0; i < rings; i++) {
			// Runs from 0 at the centre to 1 on the outer ring. With 5 rings the fractions are 0,
			// 0.25, 0.5, 0.75 and 1.
			float fraction = (float) i / (rings - 1);
			float ringRadius = option.maxRadius * fraction;
			float dot = dotRadius(fraction);
			// The centre ring is a single dot. Every other ring fits as many dots as its
			// circumference holds at one dot diameter plus the stroke width, and never fewer than
			// one. For example, radius 100, dot 10 and stroke 0 give 2π·100/20 ≈ 31 dots.
			int count = i == 0 ? 1 : Math.max(1, (int) (2 * Math.PI * ringRadius / (2 * dot + option.strokeWidth)));
			for (int j = 0; j < count; j++) {
				// Odd rings are turned by half a step, so their dots fall between those of the
				// even rings.
				double angle = 2 * Math.PI * j / count + (i % 2) * Math.PI / count;
				float x = cx + (float) (ringRadius * Math.cos(angle));
				float y = cy + (float) (ringRadius * Math.sin(angle));
				// The half-step offset can bring the last dot of an odd ring to 360°; the modulo
				// turns that back to 0.
				hsv[0] = (float) Math.toDegrees(angle) % 360f;
				hsv[1] = fraction;
				hsv[2] = option.lightness;
				int color = Color.HSVToColor(alpha, hsv);
				paint.setColor(color);
				canvas.drawCircle(x, y, dot, paint);
				// Each dot's centre and painted colour, in drawing order; the list is rebuilt on
				// every draw.
				colorCircleList.add(new ColorCircle(x, y, color));
			}
		}
	}
}
