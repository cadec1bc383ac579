/*
 * A circular image view that builds a Fresco drawee hierarchy: a centre-cropped image, a 300 ms
 * fade, centred placeholder and failure drawables, circle rounding, and an optional colour
 * background and overlay. The one- and two-argument constructors pass -1 for the colours they
 * leave out, which means those layers are not added.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;

import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;

public class SimpleCircleAsyncImageView extends AbstractImgView {
	
	public SimpleCircleAsyncImageView(ToolKit toolKit) {
		this(toolKit, -1);
	}	
	
	public SimpleCircleAsyncImageView(ToolKit toolKit, @ColorInt int background) {
		this(toolKit, background, -1);
	}
	
	public SimpleCircleAsyncImageView(ToolKit toolKit, @ColorInt int background, @ColorInt int overlay) {
		super(toolKit, background, overlay);
	}

	@Override public void buildHierarchy() {
		// The builder, the drawables and toolKit are inherited from AbstractImgView.
		mHierarchyBuilder = new GenericDraweeHierarchyBuilder(toolKit.resources);
		mHierarchyBuilder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		mHierarchyBuilder.setFadeDuration(300);
		mHierarchyBuilder.setPlaceholderImage(placeholderDrawable, ScalingUtils.ScaleType.CENTER);
		mHierarchyBuilder.setFailureImage(failureDrawable, ScalingUtils.ScaleType.CENTER);
		
		// asCircle already enables circle rounding, and the next line sets the same flag again.
		RoundingParams roundingParams = RoundingParams.asCircle();
		roundingParams.setRoundAsCircle(true);
		mHierarchyBuilder.setRoundingParams(roundingParams);
		
		// Colors are stored as signed ints and minus one means none, so opaque white (also -1)
		// is treated as none here; every other color is applied.
		if (backgroundDrawable != -1) {
			mHierarchyBuilder.setBackground(new ColorDrawable(backgroundDrawable));
		}

		if (overlayDrawable != -1) {
			mHierarchyBuilder.setOverlay(new ColorDrawable(overlayDrawable));
		}

		setHierarchy(mHierarchyBuilder.build());
	}
	
	/**
	 * This changes only the actual image's scale type in the built hierarchy. The placeholder and
	 * failure images stay centred.
	 */
	@Override public void setScaleType(ScalingUtils.ScaleType scaleType) {
		getHierarchy().setActualImageScaleType(scaleType);
	}

	@Override
	public void setFadeDuration(int duration) {
		// Negative durations are ignored and the current fade is kept; zero is applied.
		if (duration >= 0) {
			getHierarchy().setFadeDuration(duration);
		}
	}

}
