/*
 * Marks the "lecturer" request failed when the lecturer-info stream errors, then calls refreshView
 * so the failure is weighed with the series and course requests.
 */
package com.dralevo.fenxiao.ui.lecturer;

import io.reactivex.functions.Consumer;

final class LecturerInfoErrorConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;

    private LecturerInfoErrorConsumer(LecturerInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(LecturerInfoPresenter presenter) {
        return new LecturerInfoErrorConsumer(presenter);
    }

    @Override
    public void accept(Object throwable) {
        presenter.loader.markFailed("lecturer");
        presenter.refreshView();
    }
}
