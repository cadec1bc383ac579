/*
 * Draws a colour wheel into an offscreen bitmap the size of the view and keeps the picked dot in
 * current. Each setter stores its value and calls drawWheel. drawWheel does nothing until
 * onSizeChanged has made the bitmap, so settings made before layout take effect at the first
 * sizing. It redraws the dots through the renderer, matches the pick to the new dots and
 * invalidates; onDraw then copies the bitmap and paints the selector on top.
 */
package com.galtatec.Library.Views.ColorPicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.galtatec.Library.Views.ColorPicker.builder.ColorWheelRendererBuilder;
import com.galtatec.Library.Views.ColorPicker.renderer.ColorWheelRenderOption;
import com.galtatec.Library.Views.ColorPicker.renderer.ColorWheelRenderer;

/**
 * A colour wheel drawn by a renderer. Touching picks the nearest dot; lifting the finger, or a
 * lightness change while a dot is picked, reports its colour to the listener.
 */
public class ColorPickerView extends View {

	public enum WHEEL_TYPE { FLOWER, CIRCLE }

	private ColorWheelRenderer renderer = ColorWheelRendererBuilder.getRenderer(WHEEL_TYPE.FLOWER);
	private final ColorWheelRenderOption option = new ColorWheelRenderOption();
	private final Paint selectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap wheel;
	private int density = 10;
	private float lightness = 1f;
	private Integer initialColor;
	private ColorCircle current;
	private OnColorSelectedListener listener;

	public ColorPickerView(Context context) {
		super(context);
		option.alpha = 1f;
	}

	public void setRenderer(ColorWheelRenderer renderer) {
		this.renderer = renderer;
		drawWheel();
	}

	public void setDensity(int density) {
		// Values below 2 are raised to 2, which keeps cSize at most a quarter of the half-size.
		this.density = Math.max(density, 2);
		drawWheel();
	}

	/**
	 * Picks the wheel's dot nearest to the colour once the wheel is drawn, and takes its lightness.
	 */
	public void setInitialColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		initialColor = color;
		lightness = hsv[2];
		drawWheel();
	}

	public float getLightness() {
		return lightness;
	}

	public void setLightness(float lightness) {
		this.lightness = lightness;
		drawWheel();
		if (current != null && listener != null)
			listener.onColorSelected(current.color);
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero-sized view gets no bitmap, so drawWheel skips drawing until a real size arrives.
		wheel = (w > 0 && h > 0) ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
		drawWheel();
	}

	private void drawWheel() {
		if (wheel == null)
			return;
		wheel.eraseColor(Color.TRANSPARENT);
		float half = Math.min(wheel.getWidth(), wheel.getHeight()) / 2f;
		option.density = density;
		option.lightness = lightness;
		// Example: a 400x600 view with density 10 has half 200, cSize 10, strokeWidth 2 and
		// maxRadius 200 - 15 = 185.
		option.cSize = half / (2 * density);
		option.strokeWidth = option.cSize * 0.2f;
		option.maxRadius = half - 1.5f * option.cSize;
		option.targetCanvas = new Canvas(wheel);
		renderer.initWith(option);
		renderer.draw();

		// An existing pick wins over the initial colour: its position is matched to the nearest
		// dot of the redrawn wheel, since the redrawn dots may differ.
		if (current != null) {
			current = nearest(current.x, current.y);
		} else if (initialColor != null) {
			float[] hsv = new float[3];
			Color.colorToHSV(initialColor, hsv);
			// Hue becomes the angle and saturation the fraction of maxRadius from the centre; red
			// at full saturation lands maxRadius to the right of the centre.
			double angle = Math.toRadians(hsv[0]);
			current = nearest(wheel.getWidth() / 2f + (float) (hsv[1] * option.maxRadius * Math.cos(angle)),
					wheel.getHeight() / 2f + (float) (hsv[1] * option.maxRadius * Math.sin(angle)));
		}
		invalidate();
	}

	private ColorCircle nearest(float x, float y) {
		ColorCircle near = null;
		// Returns null when the renderer has no dots, which is why every caller checks the result
		// before use.
		for (ColorCircle circle : renderer.getColorCircleList())
			if (near == null || circle.sqDist(x, y) < near.sqDist(x, y))
				near = circle;
		return near;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				ColorCircle picked = nearest(event.getX(), event.getY());
				if (picked != null) {
					current = picked;
					invalidate();
					if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
						listener.onColorSelected(current.color);
				}
				// Returning true for the down event is what makes the view receive the moves and
				// the lift that follow.
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (wheel != null)
			canvas.drawBitmap(wheel, 0, 0, null);
		if (current != null) {
			selectorPaint.setColor(Color.WHITE);
			canvas.drawCircle(current.x, current.y, option.cSize * 1.6f, selectorPaint);
			selectorPaint.setColor(current.color);
			canvas.drawCircle(current.x, current.y, option.cSize * 1.2f, selectorPaint);
		}
	}
}
