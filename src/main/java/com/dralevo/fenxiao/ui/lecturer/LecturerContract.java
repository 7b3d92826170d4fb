/*
 * Defines the lecturer page's view and presenter contract. The presenter exposes its loaded
 * lecturer, series and course data for the adapter to read, and drives the view through these
 * callbacks plus the ones inherited from RequestCallback.
 */
package com.dralevo.fenxiao.ui.lecturer;

import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.presenter.RequestCallback;

import java.util.List;

public interface LecturerContract {

    /**
     * LecturerInfoActivity implements notifyDataChanged through its adapter, showNoMore as
     * "no more pages", and finishLoadMore as the end of a page load.
     */
    interface LecturerView extends RequestCallback {

        void showError(String message);

        void notifyDataChanged();

        void showNoMore();

        void finishLoadMore();

    }

    interface LecturerPresenter extends BasePresenter {

        void loadLecturer();

        void updateJoinState(String courseId, String isShop);

        /**
         * loadMore true requests the page after the last loaded course; false requests the first
         * page.
         */
        void loadCourses(boolean loadMore);

        LecturerInfoEntity getLecturerInfo();

        List<SeriesCourseEntity.SeriesCourse> getSeriesCourses();

        List<CourseBean> getCourses();
    }
}
