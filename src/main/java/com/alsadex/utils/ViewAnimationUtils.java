/*
 * Animates a view open from zero height to its measured height, or shut from its current height to
 * GONE. The view's layout params height is changed on every frame, followed by a relayout request.
 * expand measures the view itself before it starts, while collapse reads the height from the last
 * layout pass.
 */
package com.alsadex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from no height to its own height, or shrinks it to none, over a given time.
 */
public class ViewAnimationUtils {

    public static void expand(final View view, int duration) {
        // The view is measured at the parent's exact width so that wrapping content gets the
        // height it will really have. If the parent is not a View or has no width yet, the width
        // is left unconstrained.
        int width = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        view.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        final int targetHeight = view.getMeasuredHeight();

        // The height is set to zero before the view becomes visible, so the first frame does not
        // show it at full height.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On each frame the height is target times progress, so a target of 200 is 100 at
                // 0.5. The last frame switches to WRAP_CONTENT so that later content changes still
                // resize the view.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's bounds move, not just its drawing.
                return true;
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void collapse(final View view, int duration) {
        // The view must already have been measured; a view never laid out gives 0, and nothing
        // then animates.
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden, and its height is left at the previous
                // frame's value; expand resets the height to zero anyway.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // Height shrinks linearly: an initial height of 200 at 0.25 gives 200 - 50 =
                    // 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(duration);
        view.startAnimation(animation);
    }
}
