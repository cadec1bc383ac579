/*
 * A coloured label that flips between an on state and an off state with a card-turn animation. The
 * constructor resolves both strings, the colours and the starting state, then builds two 300 ms
 * rotations about the vertical axis that play in sequence. performClick stores the new state and
 * starts the sequence. When the second half begins, the listener swaps the background and the
 * text, so the change happens while the view is edge-on at 90 degrees.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galtatec.Library.Utils.LayoutHelper;
import com.galtatec.PhotoApp.Common.Helpers.ToolKit;
import com.galtatec.PhotoApp.Common.Styling.Font;

public class OnOffSwitchButton extends FrameLayout {
	
	private final ToolKit toolKit;
	
	private final String onString;
	private final String offString;
	
	private final int onColor;
	private final int offColor;
	
	/**
	 * The listener reads this when fromMiddle starts, not at the moment performClick is called.
	 */
	private boolean isOn;
	
	private TextView textView;
	
	private final ObjectAnimator toMiddle;
	private final ObjectAnimator fromMiddle;
	private final AnimatorSet animatorSet;
	
	/**
	 * Only the start of fromMiddle has an effect; every other event is ignored.
	 */
	private Animator.AnimatorListener ANIM_LISTENER = new Animator.AnimatorListener() {
		@Override
		public void onAnimationStart(Animator animation) {
			if (animation == fromMiddle) {
				setBackgroundColor(isOn? onColor:offColor);
				textView.setText(isOn? onString:offString);
			}
		}
		@Override
		public void onAnimationRepeat(Animator animation) { }
		@Override
		public void onAnimationEnd(Animator animation) { }
		@Override
		public void onAnimationCancel(Animator animation) { }
	};
	
	public OnOffSwitchButton(ToolKit toolKit, @StringRes int onString, @StringRes int offString, @ColorInt int onColor, @ColorInt int offColor, boolean startingIsOn) {
		super(toolKit.context);
		
		this.toolKit = toolKit;
		
		this.onString = this.toolKit.getString(onString);
		this.offString = this.toolKit.getString(offString);
		
		this.onColor = onColor;
		this.offColor = offColor;
		this.isOn = startingIsOn;
		
		setBackgroundColor(this.isOn? this.onColor:this.offColor);
		
		textView = new TextView(this.toolKit.context);
			textView.setText(this.isOn? this.onString:this.offString);
			textView.setTextColor(Color.WHITE);
			textView.setTypeface(Font.REGULAR.get(this.toolKit.context));
			// The size is given in pixels, using toolKit.size(16).
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolKit.size(16));
			textView.setLayoutParams(LayoutHelper.paramsF(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

			addView(textView);

		toMiddle = ObjectAnimator.ofFloat(this, "rotationY", 0.0f, 90.0f);
			toMiddle.setDuration(300);
			toMiddle.addListener(ANIM_LISTENER);
			toMiddle.setInterpolator(new AccelerateDecelerateInterpolator());

		// Going from 90 to 360 degrees adds 270 degrees, so the view ends after a full turn and
		// looks as it did at 0.
		fromMiddle = ObjectAnimator.ofFloat(this, "rotationY", 90.0f, 360.0f);
			fromMiddle.setDuration(300);
			fromMiddle.addListener(ANIM_LISTENER);
			fromMiddle.setInterpolator(new AccelerateDecelerateInterpolator());

		animatorSet = new AnimatorSet();
			animatorSet.playSequentially(toMiddle, fromMiddle);
		
	}
	/**
	 * The new state is not compared with the old one, so passing the same value still plays the
	 * flip.
	 */
	public void performClick(boolean isOn) {
		this.isOn = isOn;
		animatorSet.start();
	}
}
