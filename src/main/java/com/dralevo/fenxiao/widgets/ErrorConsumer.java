/*
 * RxJava Consumer that forwards each received Throwable, cast from the untyped argument, to
 * PosterSaveDialog.showSaveError with its dialog.
 */
package com.dralevo.fenxiao.widgets;

import io.reactivex.functions.Consumer;

final class ErrorConsumer implements Consumer {
    private final PosterSaveDialog target;

    private ErrorConsumer(PosterSaveDialog target) {
        this.target = target;
    }

    public static Consumer create(PosterSaveDialog target) {
        return new ErrorConsumer(target);
    }

    @Override
    public void accept(Object p1) {
        PosterSaveDialog.showSaveError(this.target, (Throwable) p1);
    }
}
