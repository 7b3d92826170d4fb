/*
 * Handles one page of a series' course list for SeriesDetailPresenter. It casts the result to
 * BaseEntity and closes the load-more spinner for appended pages. On success it appends the
 * courses to the presenter's shared courseList and refreshes the view, marking the end when a page
 * is empty or short. A failed or empty response shows the server message and also marks the end.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;

import io.reactivex.functions.Consumer;

final class CourseListConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;
    /**
     * Set for appended pages, so finishLoadMore runs only for requests that carried a cursor.
     */
    private final boolean isAppend;

    private CourseListConsumer(SeriesDetailPresenter presenter, boolean isAppend) {
        this.presenter = presenter;
        this.isAppend = isAppend;
    }

    public static Consumer create(SeriesDetailPresenter presenter, boolean isAppend) {
        return new CourseListConsumer(presenter, isAppend);
    }

    @Override
    public void accept(Object o) {
        BaseEntity entity = (BaseEntity) o;

        if (isAppend) {
            presenter.view.finishLoadMore();
        }

        // All three checks must pass; a null res_data or a null course list takes the failure
        // branch.
        if (entity.isSuccess() && entity.res_data != null && ((SeriesCourseListEntity) entity.res_data).s_course_info_list != null) {
            //如果已经加载到底部
            if (((SeriesCourseListEntity) entity.res_data).s_course_info_list.size() == 0) {
                presenter.view.showNoMore();
            } else {//如果还有数据 加载更多
                presenter.courseList.addAll(((SeriesCourseListEntity) entity.res_data).s_course_info_list);
                //服务器返回数据数小于预设值表示已经加载到底部了
                if (((SeriesCourseListEntity) entity.res_data).s_course_info_list.size() < 10) {
                    presenter.view.showNoMore();
                }
                presenter.view.notifyListChanged();
            }
        } else {
            presenter.view.onFailure(entity.msg);
            presenter.view.showNoMore();
        }
    }
}
