/*
 * Marks the "series" request failed when its stream errors, then calls refreshView, which acts
 * only once loader.isAllDone() is true.
 */
package com.dralevo.fenxiao.ui.lecturer;

import io.reactivex.functions.Consumer;

final class SeriesErrorConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;

    private SeriesErrorConsumer(LecturerInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(LecturerInfoPresenter presenter) {
        return new SeriesErrorConsumer(presenter);
    }

    @Override
    public void accept(Object throwable) {
        presenter.loader.markFailed("series");
        presenter.refreshView();
    }
}
