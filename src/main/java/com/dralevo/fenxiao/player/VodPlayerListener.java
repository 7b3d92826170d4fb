/*
 * Callbacks for player events: start, buffering percent, prepared duration, errors, info, seek
 * completion and video size changes.
 */
package com.dralevo.fenxiao.player;

public interface VodPlayerListener {

    void onStart();

    void onBufferingUpdate(int percent);

    void onPrepared(long duration);

    boolean onError(int what, int extra);

    void onSeekComplete();

    boolean onInfo(int what, int extra);

    void onSizeChanged(int width, int height);
}
