package com.dralevo.fenxiao.player;

/**
 * Callbacks reported by a VOD player; EmptyVodPlayerListener gives no-op defaults.
 */
public interface VodPlayerListener {

    void onStart();

    void onVolumeChanged(int progress);

    void onPositionChanged(long progress);

    boolean onSeekRequested(int start, int end);

    void onStop();

    boolean onSizeChangeRequested(int width, int height);

    void onSizeChanged(int width, int height);
}
