/*
 * Bound to one PublicSeriesDetailFragment through create, this Consumer is the error path of the
 * pay request; an argument that is not a Throwable fails the cast with ClassCastException.
 */
package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

final class PayErrorConsumer implements Consumer {
    private final PublicSeriesDetailFragment fragment;

    private PayErrorConsumer(PublicSeriesDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(PublicSeriesDetailFragment fragment) {
        return new PayErrorConsumer(fragment);
    }

    @Override
    public void accept(Object o) {
        // Passes the pipeline's Throwable on to the fragment's onPayReqFailed.
        fragment.onPayReqFailed((Throwable) o);
    }
}
