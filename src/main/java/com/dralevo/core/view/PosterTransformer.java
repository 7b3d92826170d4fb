package com.dralevo.core.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink to 0.88 scale and fade to 0.5 alpha at one page from center.
 */
public class PosterTransformer implements ViewPager.PageTransformer {


    @Override
    public void transformPage(View view, float position) {

        // Pages beyond one page hold the end values, so they match the edges of the [-1,1] range.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0.5f);
            view.setScaleX(0.88f);
            view.setScaleY(0.88f);


        } else if (position > 1) { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0.5f);
            view.setScaleX(0.88f);
            view.setScaleY(0.88f);


        } else if (position <= 1) { // [-1,1]

            // Modify the default slide transition to shrink the page as well
            if (position < 0) {  // 0.88 at -1 up to 1 at 0

                // For example, position -0.5 gives scale 0.94 and alpha 0.75.
                float scale = (position * (1 - 0.88f)) + 1;
                view.setScaleX(scale);

                view.setScaleY(scale);

            } else {

                float scale = 1 - (position * (1 - 0.88f)); // 1 at 0 down to 0.88 at 1
                view.setScaleX(scale);
                view.setScaleY(scale);
            }

            // Fade the page between 0.5 and 1 by its distance from the center.
            view.setAlpha(0.5f + (1 - Math.abs(position)) * (1 - 0.5f));
        }
    }
}
