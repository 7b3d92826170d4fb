/*
 * No-op implementation of VodPlayerListener, so callers can subclass it and override only the
 * callbacks they need; onError and onInfo return false, and the others do nothing.
 */
package com.dralevo.fenxiao.player.base;

import com.dralevo.fenxiao.player.VodPlayerListener;

public class EmptyVodPlayerListener implements VodPlayerListener {

    @Override
    public void onPrepared(long duration) {

    }

    @Override
    public boolean onError(int what, int extra) {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public boolean onInfo(int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }
}
