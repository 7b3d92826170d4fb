/*
 * Rx error consumer that casts each emitted error to Throwable and passes it to its MainActivity's
 * onCommonConfigFailed; a value of any other type throws ClassCastException.
 */
package com.dralevo.fenxiao.activity;

import io.reactivex.functions.Consumer;

final class MainErrorConsumer implements Consumer {
    private final MainActivity activity;

    private MainErrorConsumer(MainActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(MainActivity activity) {
        return new MainErrorConsumer(activity);
    }

    @Override
    public void accept(Object error) {
        this.activity.onCommonConfigFailed((Throwable) error);
    }
}
