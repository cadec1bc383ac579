/*
 * A LayoutTransition that fades views in and out and gives all five transition types one duration,
 * which is 125 ms unless another duration is passed.
 */
package com.galtatec.PhotoApp.Common.Helpers;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;

public class StandardLayoutTransition extends LayoutTransition {
    /**
     * Milliseconds, passed to Animator.setDuration for every animator set in the constructor.
     */
    protected int dur = 125;

    public StandardLayoutTransition(ToolKit toolKit, int duration){
        dur = duration;
        // The fade_out animator goes to DISAPPEARING and fade_in to APPEARING below.
        final Animator disappearing = AnimatorInflater.loadAnimator(toolKit.context, android.R.animator.fade_out);
        disappearing.setDuration(dur);
        final Animator appearing = AnimatorInflater.loadAnimator(toolKit.context, android.R.animator.fade_in);
        appearing.setDuration(dur);

        this.setAnimator(LayoutTransition.DISAPPEARING, disappearing);
        this.setAnimator(LayoutTransition.APPEARING, appearing);
        // The three change animators stay the LayoutTransition defaults; only their duration is
        // changed.
        this.getAnimator(LayoutTransition.CHANGE_APPEARING).setDuration(dur);
        this.getAnimator(LayoutTransition.CHANGING).setDuration(dur);
        this.getAnimator(LayoutTransition.CHANGE_DISAPPEARING).setDuration(dur);

        // Every type is enabled, so all five run with the duration above.
        this.enableTransitionType(LayoutTransition.DISAPPEARING);
        this.enableTransitionType(LayoutTransition.APPEARING);
        this.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        this.enableTransitionType(LayoutTransition.CHANGING);
        this.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    }

    public StandardLayoutTransition(ToolKit toolKit){ this(toolKit, 125); }
}
