/*
 * Defines the two sides of the series detail screen. The Presenter loads the series detail and its
 * paged course list, joins a free series and exposes the loaded state. The SeriesView is what the
 * presenter's consumers call back to show results, errors, paging state and the joined state. The
 * view also supplies the series id that SeriesDetailPresenter's requests use.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.presenter.RequestCallback;

import java.util.List;

public interface SeriesContract {
    interface Presenter extends BasePresenter {
        /**
         * In SeriesDetailPresenter the id only goes to showJoined; the request uses
         * SeriesView.getSeriesId.
         */
        void joinCourse(String seriesId);

        void setHasMore(boolean hasMore);

        void loadDetail();

        void loadCourseList();

        SeriesDetailEntity getSeriesDetail();

        List<IntroBean> getIntroList();

        List<SeriesCourseListEntity.SeriesCourseBean> getCourseList();

        /**
         * In SeriesDetailPresenter this reads true only after a successful detail response.
         */
        boolean isDetailLoaded();

        boolean hasMore();

        void stopRefresh();
    }

    interface SeriesView extends RequestCallback {
        void showError(String msg);

        void showJoined(String seriesId);

        void notifyListChanged();

        void showNoMore();

        String getSeriesId();

        void showDetail();

        void showLoading();

        void finishLoadMore();
    }
}
