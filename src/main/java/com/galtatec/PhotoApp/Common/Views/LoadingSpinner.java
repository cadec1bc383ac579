/*
 * A dialog that cannot be cancelled, showing two stacked images, a square and a circle, in a
 * dimmed, centred window. The circle turns about its vertical axis while the dialog is shown.
 * onCreate sizes the window and builds the views, onStart creates and starts the rotation, and
 * dismiss cancels the rotation before closing. boltImg and spinAnimator carry state between these
 * steps.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galtatec.Library.Views.SafeDialog;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.R;

public class LoadingSpinner extends SafeDialog {
	
	/**
	 * Zero means the circle spins without end, and dismiss resets this to zero.
	 */
	private int repeatCount;
	
	private FrameLayout flMain;
	private ImageView bracketImg;
    private ImageView boltImg;
    private ObjectAnimator spinAnimator;
    
    private final ToolKit toolKit;
	
	public LoadingSpinner(Context c, ToolKit toolKit) {
		super(c);
		this.toolKit = toolKit;
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
		// Copying the current attributes means only the fields set below change.
		wlmp.copyFrom(getWindow().getAttributes());
		wlmp.width = toolKit.dim.size(200);
		wlmp.height = toolKit.dim.size(280);
		wlmp.dimAmount = 0.8f;
		wlmp.gravity = Gravity.CENTER;
		wlmp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		getWindow().setAttributes(wlmp);
		// Clearing these flags lets the dialog take focus and work with the input method.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().getAttributes().windowAnimations = 2131558427;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.CENTER);
		// Neither the back key nor a touch outside closes the dialog, so only dismiss does.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		
		flMain = new FrameLayout(getContext());
		flMain.setLayoutParams(new ViewGroup.LayoutParams(toolKit.dim.size(200), toolKit.dim.size(280)));
		setContentView(flMain);
		
		// Both images share one params object, so they have the same size and centre, and the
		// circle draws over the square.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolKit.dim.size(200), toolKit.dim.size(280));
		params.gravity = Gravity.CENTER;
		
		bracketImg = new ImageView(getContext());
		bracketImg.setImageResource(R.drawable.loading_square);
		bracketImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bracketImg.setLayoutParams(params);
		flMain.addView(bracketImg);
		
		boltImg = new ImageView(getContext());
		boltImg.setImageResource(R.drawable.loading_circle);
		boltImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		boltImg.setLayoutParams(params);
		flMain.addView(boltImg);
	}
	
	@Override public void onStart() {
		super.onStart();
		if (boltImg != null) {
			boltImg.clearAnimation();
		}
		// Each onStart builds a new animator that replaces spinAnimator. One full 360-degree turn
		// takes 1900 ms.
		final ObjectAnimator animation = ObjectAnimator.ofFloat(boltImg, "rotationY", 0.0f, 360f);
		animation.setDuration(1900);
		// A value of 0 maps to INFINITE. A positive n gives n more turns after the first one.
		animation.setRepeatCount(repeatCount == 0? ObjectAnimator.INFINITE:repeatCount);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		
		animation.start();
		spinAnimator = animation;
	}
	
	@Override public void show() {
		super.show();
	}
	
	@Override public void dismiss() {
		// Resetting this means the next show spins without end again.
		repeatCount = 0;
		if (spinAnimator != null) {
			spinAnimator.cancel();
			spinAnimator = null;
		}
		if (boltImg != null) {
			boltImg.clearAnimation();
		}
		// Any exception from closing the window is ignored, so dismiss does not throw.
		try {
			super.dismiss();
		} catch (Exception e) { }
	}
}
