/*
 * Fades views in and out with alpha animations, and makes each end state stick by setting the
 * view's visibility in the animation's end callback. Each method builds an AlphaAnimation with an
 * accelerating curve, a start offset and a duration, then starts it on the view. fadeInOut chains
 * into fadeOut from its end callback, so the fade-out only begins once the fade-in has finished.
 */
package com.garrorex.lib;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationLib {

    ///Fades in, then fades out after a delay
    static public void fadeInOut(View view, long delay, long duration, long fadeOutDelay, long fadeOutDuration)
    {
        // Fade-in animation
        final View v = view;
        // Copied into finals so the anonymous listener can capture them for the chained fade-out.
        final long outDelay = fadeOutDelay;
        final long outAnimationDuration = fadeOutDuration;
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(delay);
        fadeIn.setDuration(duration);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Example: delay 0, duration 300, fadeOutDelay 2000 and fadeOutDuration 500 give
                // full opacity at 300 ms, the fade-out starting at 2300 ms and the view hidden at
                // 2800 ms.
                v.setVisibility(View.VISIBLE);
                AnimationLib.fadeOut(v,outDelay , outAnimationDuration);
            }
        });
        view.startAnimation(fadeIn);
    }

    //Fades in and keep it visible
    static public void fadeIn(View view, long delay, long duration)
    {
        // Fade-in animation
        final View v = view;
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f );
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(delay);
        fadeIn.setDuration(duration);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // The alpha animation does not keep its final alpha after it ends, so setting
                // visibility is what leaves the view shown.
                v.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(fadeIn);
    }

    //Fades out and keep it hidden
    static public void fadeOut(View view, long delay, long duration)
    {
        final View v = view;
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f );
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setStartOffset(delay);
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // INVISIBLE rather than GONE, so the view keeps its space in the layout after
                // fading.
                v.setVisibility(View.INVISIBLE);
            }
        });

        view.startAnimation(fadeOut);
    }

}
