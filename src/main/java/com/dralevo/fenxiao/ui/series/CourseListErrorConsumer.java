package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

final class CourseListErrorConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;
    private final boolean refresh;

    private CourseListErrorConsumer(SeriesDetailPresenter presenter, boolean refresh) {
        this.presenter = presenter;
        this.refresh = refresh;
    }

    public static Consumer create(SeriesDetailPresenter presenter, boolean refresh) {
        return new CourseListErrorConsumer(presenter, refresh);
    }

    @Override
    public void accept(Object o) {
        presenter.view.onFailure("当前网络不好，请重新加载");
        // As in CourseListConsumer, finishLoadMore runs only for requests that carried a cursor;
        // courseList is left unchanged.
        if (refresh) {
            presenter.view.finishLoadMore();
        }
    }
}
