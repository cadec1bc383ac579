package com.galtatec.Library.Views;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * Images that typically denote work being performed, should spin continously until work has been
 * completed. To indicate this to the user.
 */
public class LoadingImageView extends ImageView {

    private final Animation animation;

    public LoadingImageView(Context context) {
        super(context);

        // Set up the animation
        animation = new RotateAnimation(0.0f, 3600f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

        init();
    }

    private void init() {

        animation.setInterpolator(new LinearInterpolator());

        // Repeat forever
        animation.setRepeatCount(Animation.INFINITE);

        // Restart from the beginning on each repeat
        animation.setRepeatMode(Animation.RESTART);

        // One cycle every seven seconds
        animation.setDuration(7000L);

        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void setDuration(long duration) {

        animation.setDuration(duration);
    }

    public void startAnimation() {

        /**
         * Clear any running animation before starting again
         */
        clearAnimation();
        // The animation object is shared, so restarting resets it instead of stacking a second
        // rotation.
        super.startAnimation(animation);
    }
}
