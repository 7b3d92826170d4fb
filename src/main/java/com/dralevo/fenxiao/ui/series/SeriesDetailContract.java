/*
 * Contract that pairs the course detail presenter with its view. The Presenter adds nothing to
 * BasePresenter, and CourseDetailView adds detail, intro, error, bottom-bar and joined callbacks
 * plus the course id that the requests use.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.presenter.RequestCallback;

public interface SeriesDetailContract {

    interface Presenter extends BasePresenter {

    }

    /**
     * Extends RequestCallback, which supplies the onSuccess and onFailure calls that
     * CourseDetailPresenter.joinFreeCourse makes.
     */
    interface CourseDetailView extends RequestCallback {

        void showCourseDetail(CourseDetailInfoEntity.CourseDetailBean bean);

        void showError(String error);

        String getCourseId();

        void showIntroList();

        void showBottomBar();

        void showJoined();
    }
}
