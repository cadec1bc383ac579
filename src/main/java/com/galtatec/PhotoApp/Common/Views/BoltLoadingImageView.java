/*
 * Loading overlay image that rocks about its vertical axis: rotationY steps through 0, 45, 0, -45
 * twice per 2.5-second cycle at constant speed, repeating until cleared. Starting first clears any
 * view animation, and clearing also cancels the animator.
 */
package com.galtatec.PhotoApp.Common.Views;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.galtatec.Library.Views.LoadingImageView;

public class BoltLoadingImageView extends LoadingImageView {

    final private ObjectAnimator animator = ObjectAnimator.ofFloat(this, "rotationY", 0, 45, 0, -45, 0, 45, 0, -45, 0);

    public BoltLoadingImageView(Context context) {
        super(context);

        init();
    }

    private void init() {
        animator.setDuration(2500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    @Override
    public void startAnimation() {
        super.clearAnimation();
        animator.start();
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        animator.cancel();
    }





}
