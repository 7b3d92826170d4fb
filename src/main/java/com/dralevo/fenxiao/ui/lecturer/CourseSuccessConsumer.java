/*
 * Handles a course-page response. Usable data is appended to presenter.courses, and the no-more
 * footer is shown when a page is short. A load-more then redraws the list and ends the footer
 * load, while a first page reports to loader and calls refreshView. An unsuccessful response is
 * handled like CourseErrorConsumer, except that the load-more message comes from the response.
 */
package com.dralevo.fenxiao.ui.lecturer;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;

import java.util.List;

import io.reactivex.functions.Consumer;

final class CourseSuccessConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;
    private final boolean loadMore;

    private CourseSuccessConsumer(LecturerInfoPresenter presenter, boolean loadMore) {
        this.presenter = presenter;
        this.loadMore = loadMore;
    }

    public static Consumer create(LecturerInfoPresenter presenter, boolean loadMore) {
        return new CourseSuccessConsumer(presenter, loadMore);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void accept(Object object) {
        BaseEntity<CourseEntity.CourseInfoList> entity = (BaseEntity<CourseEntity.CourseInfoList>) object;
        if (entity.isSuccess() && entity.res_data != null) {
            List<CourseBean> list = entity.res_data.course_info_list;
            if (list != null) {
                presenter.courses.addAll(list);
                // Pages are requested 10 at a time, so any other size, say 7, is taken as the last
                // page; an empty list of size 0 counts too.
                if (list.size() != 10) {
                    presenter.view.showNoMore();
                }
            } else {
                presenter.view.showNoMore();
            }
            if (loadMore) {
                presenter.view.notifyDataChanged();
                presenter.view.finishLoadMore();
            } else {
                presenter.loader.markSucceeded("course");
                presenter.refreshView();
            }
        } else {
            if (loadMore) {
                presenter.view.finishLoadMore();
                presenter.view.onFailure(entity.msg);
            } else {
                presenter.loader.markFailed("course");
                presenter.refreshView();
            }
        }
    }
}
