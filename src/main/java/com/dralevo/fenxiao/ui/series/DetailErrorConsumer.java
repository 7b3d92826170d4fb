/*
 * Error path of the series detail request: whatever the error, the view shows a fixed network
 * error message, and the presenter's detail state is left unchanged.
 */
package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

final class DetailErrorConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;

    private DetailErrorConsumer(SeriesDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(SeriesDetailPresenter presenter) {
        return new DetailErrorConsumer(presenter);
    }

    @Override
    public void accept(Object o) {
        presenter.view.showError("当前网络不好，请重新加载");
    }
}
