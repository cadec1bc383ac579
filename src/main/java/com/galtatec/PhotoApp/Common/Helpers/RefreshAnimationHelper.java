/*
 * Builds a header view for a PullToRefreshView parent. It has a background and two equally sized
 * images stacked at the top centre, with the later-added one drawn above. An endless animator
 * spins that top image around its vertical axis. start and stop run and halt the spin and set
 * isAnimating, and the intrinsic size getters report the width from dim and the height passed in.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtatec.PhotoApp.Common.Util.PhotoDimensions;
import com.galtatec.PhotoApp.Common.Views.PullToRefreshView;

public class RefreshAnimationHelper extends FrameLayout
{
	private ImageView bracketImg;
	private ImageView boltImg;
	private int width, height;
	private PullToRefreshView mParent;
	private PhotoDimensions dim;
	private ObjectAnimator animation;
	/**
	 * volatile, so a value written from one thread is seen by others.
	 */
	private volatile boolean isAnimating = false;

	public RefreshAnimationHelper(Context context, PullToRefreshView parent, PhotoDimensions dim, int h)
	{
		super(context);
		mParent = parent;
		this.dim = dim;
		this.height = h;
		width = dim.width;
		
		setBackground(getResources().getDrawable(2130837611));

		FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(dim.size(92.0F), dim.size(130.0F));
		imgParams.topMargin = dim.size(15.0F);
		imgParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		bracketImg = new ImageView(this.getContext());
		bracketImg.setImageResource(2130837632);
		bracketImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bracketImg.setLayoutParams(imgParams);
		addView(bracketImg);

		// A separate params object, so the two images never share one that a layout change to
		// either would alter.
		FrameLayout.LayoutParams imgParams2 = new FrameLayout.LayoutParams(dim.size(92.0F), dim.size(130.0F));
		imgParams2.topMargin = dim.size(15.0F);
		imgParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

		boltImg = new ImageView(this.getContext());
		boltImg.setImageResource(2130837629);
		boltImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boltImg.setLayoutParams(imgParams2);
		addView(boltImg);

		// bolt spins around its vertical axis
		animation = ObjectAnimator.ofFloat(
				boltImg, 
				"rotationY", 
				0.0f, 360.0f);

		animation.setDuration(1900);
		animation.setRepeatCount(ObjectAnimator.INFINITE);
		// Each 1900 ms turn eases in and out, then repeats until stop.
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	public void start()
	{
		isAnimating = true;
		animation.start();
	}
	
	public void stop()
	{
		isAnimating = false;
		// cancel halts the spin at its current angle rather than jumping to 360.
		animation.cancel();
		boltImg.clearAnimation();
	}
	
	public void setIsAnimating(boolean value)
	{
		isAnimating = value;
	}
	
	public int getIntrinsicHeight()
	{
		return height;
	}

	public int getIntrinsicWidth()
	{
		return width;
	}
}
