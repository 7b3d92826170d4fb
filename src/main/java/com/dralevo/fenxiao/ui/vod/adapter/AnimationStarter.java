/*
 * Wraps an AnimationDrawable in a Runnable so that a view can post its start for later.
 */
package com.dralevo.fenxiao.ui.vod.adapter;

import android.graphics.drawable.AnimationDrawable;

final class AnimationStarter implements Runnable {

    private final AnimationDrawable drawable;

    private AnimationStarter(AnimationDrawable drawable) {
        this.drawable = drawable;
    }

    public static Runnable create(AnimationDrawable drawable) {
        return new AnimationStarter(drawable);
    }

    @Override
    public void run() {
        // Starts the held animation when the posted runnable fires.
        drawable.start();
    }
}
