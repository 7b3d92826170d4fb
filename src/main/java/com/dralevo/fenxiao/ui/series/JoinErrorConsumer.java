/*
 * Error path of the join request: it shows a fixed network error message, then calls the view's
 * onSuccess, the same call JoinSuccessConsumer makes first whatever the result.
 */
package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

final class JoinErrorConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;

    private JoinErrorConsumer(SeriesDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(SeriesDetailPresenter presenter) {
        return new JoinErrorConsumer(presenter);
    }

    @Override
    public void accept(Object o) {
        presenter.view.onFailure("当前网络不好，请重新加载");
        presenter.view.onSuccess();
    }
}
