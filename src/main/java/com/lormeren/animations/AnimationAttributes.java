/*
 * Immutable value object that CoreViewAnimation reads when it builds one property animator.
 */
package com.lormeren.animations;

import android.view.animation.Interpolator;

/**
 * Start value, end value, duration in milliseconds and optional interpolator of one animation.
 */
public class AnimationAttributes {

    /**
     * The unit follows the animated property: a factor for scale, 0 to 1 for alpha and degrees for
     * rotation.
     */
    private final float from;
    private final float to;
    private final long duration;
    private final Interpolator interpolator;

    public AnimationAttributes(float from, float to, long duration) {
        // With no interpolator, CoreViewAnimation leaves the animator's default one in place.
        this(from, to, duration, null);
    }

    public AnimationAttributes(float from, float to, long duration, Interpolator interpolator) {
        this.from = from;
        this.to = to;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    public float getFrom() {
        return from;
    }

    public float getTo() {
        return to;
    }

    public long getDuration() {
        return duration;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }
}
