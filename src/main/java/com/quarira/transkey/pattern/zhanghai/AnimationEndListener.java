/*
 * Animator listener that runs the action given at construction when the animation ends, so callers
 * can chain follow-up work onto an animation.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * 애니메이션 종료 후 실행된다.
 */
class AnimationEndListener extends AnimatorListenerAdapter {

    final Runnable endAction;
    final PatternView view;

    AnimationEndListener(PatternView patternview, Runnable endAction) {
        view = patternview;
        this.endAction = endAction;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        endAction.run();
    }
}
