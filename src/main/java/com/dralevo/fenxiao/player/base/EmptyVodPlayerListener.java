package com.dralevo.fenxiao.player.base;

import com.dralevo.fenxiao.player.VodPlayerListener;

/**
 * No-op implementation, so callers override only the callbacks they need. Both request methods
 * always answer false.
 */
public class EmptyVodPlayerListener implements VodPlayerListener {

    @Override
    public void onPositionChanged(long progress) {

    }

    @Override
    public boolean onSeekRequested(int start, int end) {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onVolumeChanged(int progress) {

    }

    @Override
    public boolean onSizeChangeRequested(int width, int height) {
        return false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }
}
