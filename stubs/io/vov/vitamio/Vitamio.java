package io.vov.vitamio;

import android.content.Context;

/**
 * Stand-in for the Vitamio SDK's initializer: this MediaPlayer stand-in hands playback on to
 * android.media.MediaPlayer, so there are no native libraries to unpack and it is always ready.
 */
public class Vitamio {

    public static boolean isInitialized(Context context) {
        return true;
    }
}
