/*
 * Passes any error from the sub-course id list request straight to the listener's
 * onCourseLoadFailed; the session's list and pending id are left as they were.
 */
package com.dralevo.fenxiao.helper;

import io.reactivex.functions.Consumer;

final class SeriesIdsErrorConsumer implements Consumer<Throwable> {

    private final PlaybackSession.SessionListener listener;

    private SeriesIdsErrorConsumer(PlaybackSession.SessionListener listener) {
        this.listener = listener;
    }

    public static Consumer<Throwable> of(PlaybackSession.SessionListener listener) {
        return new SeriesIdsErrorConsumer(listener);
    }

    @Override
    public void accept(Throwable throwable) {
        listener.onCourseLoadFailed(throwable);
    }
}
