/*
 * Builds short view animations: a vertical slide that stays at its end, a grow and a shrink about
 * the centre, and a staggered grow for a group's children. All of them use the same DURATION, and
 * every scale variant comes from the one private scale factory.
 */
package com.obradex.dh.infocenter.Utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * The tile and progress-strip animations.
 */
public class AnimationUtil {
    /**
     * Milliseconds; applies to every animation built here, including each child's scale inside the
     * layout controller.
     */
    private static final long DURATION = 300;

    /** Moves the view vertically from fromY to toY pixels and keeps it there. */
    public static void setTranslate(View view, int fromY, int toY) {
        // Only the Y deltas move, as pixel offsets from the view's laid-out place; fromY 0 to toY
        // 100 slides it 100 px down.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(DURATION);
        // fillAfter keeps the view drawn at toY after the animation ends, but its layout position
        // and touch area do not move.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /** Grows the view from nothing to full size around its centre. */
    public static void ScaleOutAnimation(View view, Animation.AnimationListener listener) {
        view.startAnimation(scale(0f, 1f, listener));
    }

    /** Shrinks the view to nothing around its centre; the listener hears when it ends. */
    public static void ScaleInAnimation(View view, Animation.AnimationListener listener) {
        view.startAnimation(scale(1f, 0f, listener));
    }

    private static Animation scale(float from, float to, Animation.AnimationListener listener) {
        // Uses the same factor on both axes, with the pivot at half the view's own width and
        // height.
        ScaleAnimation animation = new ScaleAnimation(from, to, from, to,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        // A null listener is accepted; getAnimationController passes null.
        animation.setAnimationListener(listener);
        return animation;
    }

    /** Lets a group's children grow in one after another; the group takes it as its layout animation. */
    public static LayoutAnimationController getAnimationController(View view) {
        // A delay of 0.2 starts each child 20% of 300 ms, that is 60 ms, after the one before it.
        LayoutAnimationController controller = new LayoutAnimationController(scale(0f, 1f, null), 0.2f);
        // A view that is not a group gets nothing attached, but the controller is still returned
        // so the caller can use it.
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setLayoutAnimation(controller);
        }
        return controller;
    }
}
