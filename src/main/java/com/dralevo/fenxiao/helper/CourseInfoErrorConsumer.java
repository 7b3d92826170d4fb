/*
 * Passes any error from a single-course info request to the listener's onCourseLoadFailed, the
 * same callback used for unsuccessful responses.
 */
package com.dralevo.fenxiao.helper;

import io.reactivex.functions.Consumer;

final class CourseInfoErrorConsumer implements Consumer<Throwable> {

    private final PlaybackSession.SessionListener listener;

    private CourseInfoErrorConsumer(PlaybackSession.SessionListener listener) {
        this.listener = listener;
    }

    public static Consumer<Throwable> of(PlaybackSession.SessionListener listener) {
        return new CourseInfoErrorConsumer(listener);
    }

    @Override
    public void accept(Throwable throwable) {
        listener.onCourseLoadFailed(throwable);
    }
}
