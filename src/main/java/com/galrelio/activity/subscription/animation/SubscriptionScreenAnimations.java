/*
 * Drives the view animations of the subscription screen through CoreViewAnimation. The constructor
 * looks up each animated view once from the root view it is given, so it must be built after the
 * layout is set. Most start methods post their work through CoreViewAnimation.runOnUIThread.
 * startRisingShinyAnimation starts directly on the caller's thread, and stop ends everything
 * through the library's global stop call.
 */
package com.galrelio.activity.subscription.animation;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.lormeren.animations.AnimationAttributes;
import com.lormeren.animations.CoreViewAnimation;
import com.lormeren.animations.IAnimationListener;
import com.galrelio.buracoitaliano.R;

import java.util.ArrayList;

public class SubscriptionScreenAnimations {

    private View imageViewRisingShiny;
    private View textViewSubscriptionMessage;
    private View textViewSubscriptionTrialPlanDetails;
    private View imageViewNoAdsBenefit;
    private View imageViewRankingBenefit2;
    private View imageViewRankingBenefit3;
    private View imageViewRankingBenefit4;
    private View imageViewUploadProfileImageBenefit2;
    private View buttonSubscribePromotionalPlan;

    /**
     * Each look-up goes through the passed root view, so the ids must belong to the hierarchy
     * under it.
     */
    public SubscriptionScreenAnimations(View activityContentView) {
        this.imageViewRisingShiny = activityContentView.findViewById(R.id.imageViewRisingShiny);
        this.textViewSubscriptionMessage = activityContentView.findViewById(R.id.textViewSubscriptionMessage);
        this.textViewSubscriptionTrialPlanDetails = activityContentView.findViewById(R.id.textViewPromotionalSubscriptionPlanDetails);
        this.imageViewNoAdsBenefit = activityContentView.findViewById(R.id.imageViewNoAdsBenefit);
        this.imageViewRankingBenefit2 = activityContentView.findViewById(R.id.imageViewRankingBenefit2);
        this.imageViewRankingBenefit3 = activityContentView.findViewById(R.id.imageViewRankingBenefit3);
        this.imageViewRankingBenefit4 = activityContentView.findViewById(R.id.imageViewRankingBenefit4);
        this.imageViewUploadProfileImageBenefit2 = activityContentView.findViewById(R.id.imageViewUploadProfileImageBenefit2);
        this.buttonSubscribePromotionalPlan = activityContentView.findViewById(R.id.buttonSubscribePromotionalPlan);
    }

    /**
     * Overload that runs without an end listener.
     */
    public void startPurchaseFeaturedPlanButtonAnimation() {
        startPurchaseFeaturedPlanButtonAnimation(null);
    }

    public void startPurchaseFeaturedPlanButtonAnimation(final IAnimationListener endAnimationListener) {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CoreViewAnimation purchaseFeaturedPlanButtonAnimation =
                                new CoreViewAnimation()
                                .currentView(buttonSubscribePromotionalPlan)
                                .addScaleAnimation(new AnimationAttributes(0f, 1f, 500, new OvershootInterpolator()));

                // The listener is attached only when one is given, so null is accepted.
                if (endAnimationListener != null) {
                    purchaseFeaturedPlanButtonAnimation.onAnimationEnd(endAnimationListener);
                }

                purchaseFeaturedPlanButtonAnimation.start();
            }
        });
    }

    /**
     * An empty list starts nothing.
     */
    public void startScaleAnimation(final ArrayList<View> views) {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                long startDelay = 0;
                for (int i = 0; i < views.size(); i++) {
                    new CoreViewAnimation()
                            .currentView(views.get(i))
                            .startDelay(startDelay)
                            .addScaleAnimation(new AnimationAttributes(0f, 1f, 500, new OvershootInterpolator()))
                            .start();

                    // Staggers the views: with three views the start delays are 0, 200 and 400,
                    // because the delay grows after each start.
                    startDelay += 200;
                }
            }
        });
    }

    public void startSubscriptionMessageAnimation() {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // One interpolator instance feeds both the fade and the scale, so they follow the
                // same curve.
                OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
                new CoreViewAnimation()
                        .currentView(textViewSubscriptionMessage)
                        .addAlphaAnimation(new AnimationAttributes(0f, 1f, 500, overshootInterpolator))
                        .addScaleAnimation(new AnimationAttributes(0f, 1f, 500, overshootInterpolator))
                        .start();
            }
        });
    }

    public void startSubscriptionTrialPlanAnimation() {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Applies the same fade-and-scale pair as the message animation, here to the trial
                // plan text.
                OvershootInterpolator overshootInterpolator = new OvershootInterpolator();
                new CoreViewAnimation()
                        .currentView(textViewSubscriptionTrialPlanDetails)
                        .addAlphaAnimation(new AnimationAttributes(0f, 1f, 500, overshootInterpolator))
                        .addScaleAnimation(new AnimationAttributes(0f, 1f, 500, overshootInterpolator))
                        .start();
            }
        });
    }

    public void startNoAdsClickAnimation() {

        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Turns the no-ads image one full turn, from 0 to 360 degrees.
                new CoreViewAnimation()
                        .currentView(imageViewNoAdsBenefit)
                        .addRotationAnimation(new AnimationAttributes(0f, 360, 500)).start();
            }
        });
    }

    public void startRankingClickAnimation() {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Chains the two phases: the stars are shown again only from the end listener of
                // the hide animation.
                hideRankingStars(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        showRankingStars();
                    }
                });
            }
        });
    }

    public void startUploadProfileImageClickAnimation() {
        CoreViewAnimation.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Moves the vertical pivot to one third of the height, for example 30 for a view
                // 90 high, so the squash collapses toward the upper part instead of the centre.
                imageViewUploadProfileImageBenefit2.setPivotY(imageViewUploadProfileImageBenefit2.getHeight() / 3.0F);
                new CoreViewAnimation()
                            .currentView(imageViewUploadProfileImageBenefit2)
                            .addScaleYAnimation(new AnimationAttributes(1, 0, 200))
                            .waitLastAnimationEnd()
                            .addScaleYAnimation(new AnimationAttributes(0, 1, 200))
                            .start();
            }
        });
    }

    private void hideRankingStars(IAnimationListener endAnimationListener) {
        // One attribute object drives both scale and alpha from 1 to 0 on each star.
        AnimationAttributes hideStarAnimationAttributes = new AnimationAttributes(1, 0, 300);

        // currentView switches the target inside one builder, so all three stars shrink and fade
        // together, and the end listener is registered once on that builder.
        new CoreViewAnimation()
                .currentView(imageViewRankingBenefit2)
                .addScaleAnimation(hideStarAnimationAttributes)
                .addAlphaAnimation(hideStarAnimationAttributes)
                .currentView(imageViewRankingBenefit3)
                .addScaleAnimation(hideStarAnimationAttributes)
                .addAlphaAnimation(hideStarAnimationAttributes)
                .currentView(imageViewRankingBenefit4)
                .addScaleAnimation(hideStarAnimationAttributes)
                .addAlphaAnimation(hideStarAnimationAttributes)
                .onAnimationEnd(endAnimationListener)
                .start();
    }

    private void showRankingStars() {
        // Declared final so the nested listeners can reuse the same attributes for all three
        // stars.
        final AnimationAttributes showStarsAnimationAttributes = new AnimationAttributes(0, 1, 300, new OvershootInterpolator());
        // Alpha is reset to 1 because hideRankingStars faded it to 0 and this animation only
        // scales; each star is reset just before its own turn.
        imageViewRankingBenefit2.setAlpha(1);
        new CoreViewAnimation()
                .currentView(imageViewRankingBenefit2)
                .addScaleAnimation(showStarsAnimationAttributes)
                .onAnimationEnd(new IAnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The stars appear one at a time in the order 2, 4, 3, each started from
                        // the previous star's end listener.
                        imageViewRankingBenefit4.setAlpha(1);
                        new CoreViewAnimation()
                                .currentView(imageViewRankingBenefit4)
                                .addScaleAnimation(showStarsAnimationAttributes)
                                .onAnimationEnd(new IAnimationListener() {
                                    @Override
                                    public void onAnimationEnd() {
                                        imageViewRankingBenefit3.setAlpha(1);
                                        new CoreViewAnimation()
                                                .currentView(imageViewRankingBenefit3)
                                                .addScaleAnimation(showStarsAnimationAttributes)
                                                .start();
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    public void startRisingShinyAnimation() {
        // Unlike the other start methods, this one is not posted through runOnUIThread; onCreate
        // calls it on the main thread. It rotates one full turn over 20000 with a linear curve and
        // repeats endlessly until stop.
        new CoreViewAnimation()
                .currentView(imageViewRisingShiny)
                .addRotationAnimation(new AnimationAttributes(0, 360, 20000, new LinearInterpolator()))
                .setRepeatCount(ValueAnimator.INFINITE)
                .start();
    }

    public void stop() {
        // Delegates to the library-wide stopAllAnimations instead of tracking this class's own
        // animations.
        CoreViewAnimation.stopAllAnimations();
    }
}
