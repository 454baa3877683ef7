/*
 * Single callback that CoreViewAnimation calls when a chain ends without having been cancelled.
 */
package com.lormeren.animations;

/**
 * Told when an animation chain has ended.
 */
public interface IAnimationListener {
    void onAnimationEnd();
}
