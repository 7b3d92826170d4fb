/*
 * Handles the response to joining a free series. It calls the view's onSuccess before looking at
 * the result. On success it posts a join_series event on the default EventBus and marks the
 * presenter's seriesDetail as bought. It then shows the joined state. Otherwise it shows the
 * server message.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.core.data.EventEntity;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

final class JoinSuccessConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;
    private final String seriesId;

    private JoinSuccessConsumer(SeriesDetailPresenter presenter, String seriesId) {
        this.presenter = presenter;
        this.seriesId = seriesId;
    }

    public static Consumer create(SeriesDetailPresenter presenter, String seriesId) {
        return new JoinSuccessConsumer(presenter, seriesId);
    }

    @Override
    public void accept(Object o) {
        BaseEntity entity = (BaseEntity) o;
        presenter.view.onSuccess();
        if (entity.isSuccess()) {
            // The event carries view.getSeriesId(), while showJoined gets the id handed to create;
            // the two are separate values.
            EventBus.getDefault().post(new EventEntity("join_series", presenter.view.getSeriesId()));
            // seriesDetail must already have been set by DetailLoadConsumer, since it is
            // dereferenced here.
            presenter.seriesDetail.is_bought = true;
            presenter.view.showJoined(seriesId);
        } else {
            presenter.view.onFailure(entity.msg);
        }
    }
}
