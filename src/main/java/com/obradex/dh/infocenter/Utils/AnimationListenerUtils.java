/*
 * Adapts Animation.AnimationListener to AnimationListenerCallBack so that only the end of an
 * animation is reported, while start and repeat events are ignored. The callback given to the
 * constructor is invoked on each animation end.
 */
package com.obradex.dh.infocenter.Utils;

import android.view.animation.Animation;

import com.obradex.dh.infocenter.callback.AnimationListenerCallBack;

public class AnimationListenerUtils implements Animation.AnimationListener {
    private AnimationListenerCallBack animationListenerCallBack;

    public AnimationListenerUtils(AnimationListenerCallBack animationListenerCallBack) {
        this.animationListenerCallBack = animationListenerCallBack;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The callback must be non-null, or the end event throws NullPointerException.
        animationListenerCallBack.animationListener();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
