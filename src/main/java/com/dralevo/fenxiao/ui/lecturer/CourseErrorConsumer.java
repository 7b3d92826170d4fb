/*
 * Handles a failed course-page request from LecturerInfoPresenter.loadCourses. A load-more failure
 * ends the footer load and shows a fixed poor-network message. A first-page failure marks the
 * "course" request failed and leaves the page state to refreshView.
 */
package com.dralevo.fenxiao.ui.lecturer;

import io.reactivex.functions.Consumer;

final class CourseErrorConsumer implements Consumer {

    private final LecturerInfoPresenter presenter;
    private final boolean loadMore;

    private CourseErrorConsumer(LecturerInfoPresenter presenter, boolean loadMore) {
        this.presenter = presenter;
        this.loadMore = loadMore;
    }

    public static Consumer create(LecturerInfoPresenter presenter, boolean loadMore) {
        return new CourseErrorConsumer(presenter, loadMore);
    }

    @Override
    public void accept(Object throwable) {
        if (loadMore) {
            presenter.view.finishLoadMore();
            presenter.view.onFailure("当前网络不好，请重新加载");
        } else {
            presenter.loader.markFailed("course");
            presenter.refreshView();
        }
    }
}
