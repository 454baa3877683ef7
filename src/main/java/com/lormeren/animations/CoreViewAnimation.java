/*
 * Fluent builder that collects ObjectAnimators into phases and plays them as one AnimatorSet, in
 * which the animators of a phase play together and the phases play one after another. currentView
 * picks the target for the add calls that follow, waitLastAnimationEnd opens a new phase, and
 * start assembles and launches the chain once all steps are in. A static registry of running
 * chains lets stopAllAnimations cancel every chain started from any builder.
 */
package com.lormeren.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds view animations step by step. Animations added one after another run together on the
 * current view; waitLastAnimationEnd makes the next ones start when those have ended. Steps on a
 * null view are skipped. Must be started on the UI thread.
 */
public class CoreViewAnimation {

    /**
     * A HashSet with no locking, so it relies on start, stopAllAnimations and the end callbacks
     * all running on the UI thread.
     */
    private static final Set<AnimatorSet> RUNNING = new HashSet<>();

    /**
     * One list per phase, and new animators always go into the last list.
     */
    private final List<List<Animator>> phases = new ArrayList<>();
    private View currentView;
    private long startDelay;
    private int repeatCount;
    private IAnimationListener endListener;

    public CoreViewAnimation() {
        // The builder starts with one empty phase, so add calls work before any
        // waitLastAnimationEnd.
        phases.add(new ArrayList<Animator>());
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void stopAllAnimations() {
        // Iterates over a copy because cancelling a running set also fires its end listener, which
        // removes the set from RUNNING during the loop.
        for (AnimatorSet set : new ArrayList<>(RUNNING)) {
            set.cancel();
        }
        RUNNING.clear();
    }

    public CoreViewAnimation currentView(View view) {
        this.currentView = view;
        return this;
    }

    public CoreViewAnimation addScaleAnimation(AnimationAttributes attributes) {
        // Both axes use the same attributes, so two animators join the current phase.
        add(View.SCALE_X, attributes);
        return add(View.SCALE_Y, attributes);
    }

    public CoreViewAnimation addScaleYAnimation(AnimationAttributes attributes) {
        return add(View.SCALE_Y, attributes);
    }

    public CoreViewAnimation addAlphaAnimation(AnimationAttributes attributes) {
        return add(View.ALPHA, attributes);
    }

    public CoreViewAnimation addRotationAnimation(AnimationAttributes attributes) {
        return add(View.ROTATION, attributes);
    }

    public CoreViewAnimation startDelay(long delay) {
        this.startDelay = delay;
        return this;
    }

    public CoreViewAnimation waitLastAnimationEnd() {
        phases.add(new ArrayList<Animator>());
        return this;
    }

    /** -1 repeats forever. */
    public CoreViewAnimation setRepeatCount(int repeatCount) {
        // Applied in start to each animator on its own, not to the whole chain: with 2, a 300 ms
        // animator plays three times, so its phase lasts 900 ms.
        this.repeatCount = repeatCount;
        return this;
    }

    public CoreViewAnimation onAnimationEnd(IAnimationListener listener) {
        this.endListener = listener;
        return this;
    }

    public void start() {
        List<Animator> sequence = new ArrayList<>();
        for (List<Animator> phase : phases) {
            // Skips phases that stayed empty, such as after a trailing waitLastAnimationEnd or
            // adds on a null view, so they add no step and no gap.
            if (phase.isEmpty()) {
                continue;
            }
            // The cast holds because add only ever creates ObjectAnimators.
            for (Animator animator : phase) {
                ((ObjectAnimator) animator).setRepeatCount(repeatCount);
            }
            AnimatorSet together = new AnimatorSet();
            together.playTogether(phase);
            sequence.add(together);
        }
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(sequence);
        // The delay applies once, before the first phase, not between phases.
        set.setStartDelay(startDelay);
        set.addListener(new AnimatorListenerAdapter() {
            // Cancelling a set also calls onAnimationEnd, so this flag keeps a cancelled chain
            // from reporting that it finished.
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on both normal end and cancel, so RUNNING only ever holds chains that are
                // still playing.
                RUNNING.remove(set);
                if (!canceled && endListener != null) {
                    endListener.onAnimationEnd();
                }
            }
        });
        RUNNING.add(set);
        set.start();
    }

    private CoreViewAnimation add(Property<View, Float> property, AnimationAttributes attributes) {
        if (currentView != null) {
            // The animator is bound to the view that is current at add time, so a later
            // currentView call does not retarget it.
            ObjectAnimator animator = ObjectAnimator.ofFloat(currentView, property, attributes.getFrom(), attributes.getTo());
            animator.setDuration(attributes.getDuration());
            if (attributes.getInterpolator() != null) {
                animator.setInterpolator(attributes.getInterpolator());
            }
            // Joins the newest phase and plays together with everything added since the last
            // waitLastAnimationEnd.
            phases.get(phases.size() - 1).add(animator);
        }
        return this;
    }
}
