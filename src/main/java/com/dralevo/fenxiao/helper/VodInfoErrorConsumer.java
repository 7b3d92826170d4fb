/*
 * Reports a failed sub-course info request in series mode by handing the Throwable to the
 * listener's onCourseLoadFailed; the cache and index are not touched.
 */
package com.dralevo.fenxiao.helper;

import io.reactivex.functions.Consumer;

final class VodInfoErrorConsumer implements Consumer<Throwable> {

    private final PlaybackSession.SessionListener listener;

    private VodInfoErrorConsumer(PlaybackSession.SessionListener listener) {
        this.listener = listener;
    }

    public static Consumer<Throwable> of(PlaybackSession.SessionListener listener) {
        return new VodInfoErrorConsumer(listener);
    }

    @Override
    public void accept(Throwable throwable) {
        listener.onCourseLoadFailed(throwable);
    }
}
