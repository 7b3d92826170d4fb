/*
 * Stores the lecturer info on the presenter when the response reports success with data, and
 * otherwise marks the "lecturer" request failed. Either way it then calls refreshView so the page
 * state can be settled.
 */
package com.dralevo.fenxiao.ui.lecturer;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;

import io.reactivex.functions.Consumer;

final class LecturerInfoSuccessConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;

    private LecturerInfoSuccessConsumer(LecturerInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(LecturerInfoPresenter presenter) {
        return new LecturerInfoSuccessConsumer(presenter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object object) {
        BaseEntity<LecturerInfoEntity> entity = (BaseEntity<LecturerInfoEntity>) object;
        // A success flag with null res_data counts as a failure and leaves lecturerInfo as it was.
        if (entity.isSuccess() && entity.res_data != null) {
            presenter.lecturerInfo = entity.res_data;
            presenter.loader.markSucceeded("lecturer");
        } else {
            presenter.loader.markFailed("lecturer");
        }
        presenter.refreshView();
    }
}
