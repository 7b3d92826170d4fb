package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

final class CourseListErrorConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;
    private final boolean isAppend;

    private CourseListErrorConsumer(SeriesDetailPresenter presenter, boolean isAppend) {
        this.presenter = presenter;
        this.isAppend = isAppend;
    }

    public static Consumer create(SeriesDetailPresenter presenter, boolean isAppend) {
        return new CourseListErrorConsumer(presenter, isAppend);
    }

    @Override
    public void accept(Object o) {
        presenter.view.onFailure("当前网络不好，请重新加载");
        // As in CourseListConsumer, finishLoadMore runs only for requests that carried a cursor;
        // courseList is left unchanged.
        if (isAppend) {
            presenter.view.finishLoadMore();
        }
    }
}
