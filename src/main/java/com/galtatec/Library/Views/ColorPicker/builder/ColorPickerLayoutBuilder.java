/*
 * Gathers colour picker settings on one ColorPickerView, passing each to the view as soon as it is
 * called. buildLayout then places that view in a vertical LinearLayout. Only the slider flag is
 * held until build time.
 */
package com.galtatec.Library.Views.ColorPicker.builder;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.Library.Views.ColorPicker.ColorPickerView;
import com.galtatec.Library.Views.ColorPicker.OnColorSelectedListener;

/**
 * Builds a vertical layout holding a colour wheel and, when asked, a lightness slider below it.
 */
public class ColorPickerLayoutBuilder {

	private final Context context;
	private final ColorPickerView colorPickerView;
	private boolean lightnessSlider = false;

	private ColorPickerLayoutBuilder(Context context) {
		this.context = context;
		colorPickerView = new ColorPickerView(context);
	}

	public static ColorPickerLayoutBuilder with(Context context) {
		return new ColorPickerLayoutBuilder(context);
	}

	public ColorPickerLayoutBuilder initialColor(int color) {
		colorPickerView.setInitialColor(color);
		return this;
	}

	public ColorPickerLayoutBuilder lightnessSliderOnly() {
		// Without this flag the layout holds the wheel alone.
		lightnessSlider = true;
		return this;
	}

	public ColorPickerLayoutBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
		colorPickerView.setRenderer(ColorWheelRendererBuilder.getRenderer(wheelType));
		return this;
	}

	public ColorPickerLayoutBuilder density(int density) {
		colorPickerView.setDensity(density);
		return this;
	}

	public ColorPickerLayoutBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
		colorPickerView.setOnColorSelectedListener(listener);
		return this;
	}

	public LinearLayout buildLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Zero height with weight 1 lets the wheel take whatever height the slider leaves.
		LinearLayout.LayoutParams wheelParams = LayoutHelper.paramsL(LayoutHelper.MATCH_PARENT, 0);
		wheelParams.weight = 1;
		colorPickerView.setLayoutParams(wheelParams);
		layout.addView(colorPickerView);

		if (lightnessSlider) {
			SeekBar slider = new SeekBar(context);
			slider.setMax(100);
			// The start position is read from the view now, so initialColor must be called before
			// buildLayout; a lightness of 0.75 shows as 75.
			slider.setProgress(Math.round(colorPickerView.getLightness() * 100));
			slider.setLayoutParams(LayoutHelper.paramsLMatchWrap());
			slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Only user drags are passed on, so setting progress from code does not report
					// a colour again; progress 40 becomes lightness 0.4.
					if (fromUser)
						colorPickerView.setLightness(progress / 100f);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
			layout.addView(slider);
		}
		return layout;
	}
}
