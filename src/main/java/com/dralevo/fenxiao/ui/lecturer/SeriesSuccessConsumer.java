/*
 * Appends the lecturer's series courses to presenter.seriesCourses and marks the "series" request
 * succeeded. It marks the request failed when the response is unsuccessful or has no data, then
 * calls refreshView.
 */
package com.dralevo.fenxiao.ui.lecturer;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;

import io.reactivex.functions.Consumer;

final class SeriesSuccessConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;

    private SeriesSuccessConsumer(LecturerInfoPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(LecturerInfoPresenter presenter) {
        return new SeriesSuccessConsumer(presenter);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object object) {
        BaseEntity<SeriesCourseEntity> entity = (BaseEntity<SeriesCourseEntity>) object;
        // onSuccess is called for every response that reaches here, before its success flag is
        // checked.
        presenter.view.onSuccess();
        if (entity.isSuccess() && entity.res_data != null) {
            SeriesCourseEntity result = entity.res_data;
            // A null or empty list still counts as success and leaves seriesCourses unchanged.
            if (result.course_info_list != null && result.course_info_list.size() > 0) {
                presenter.seriesCourses.addAll(result.course_info_list);
            }
            presenter.loader.markSucceeded("series");
        } else {
            presenter.loader.markFailed("series");
        }
        presenter.refreshView();
    }
}
