/*
 * Success path of the pay request: each emitted item is cast to the Tencent open SDK's PayReq and
 * passed to the fragment's onPayReqReceived; any other type fails the cast.
 */
package com.dralevo.fenxiao.ui.series;

import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

final class PayReqConsumer implements Consumer {
    private final PublicSeriesDetailFragment fragment;

    private PayReqConsumer(PublicSeriesDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static Consumer create(PublicSeriesDetailFragment fragment) {
        return new PayReqConsumer(fragment);
    }

    @Override
    public void accept(Object o) {
        fragment.onPayReqReceived((PayReq) o);
    }
}
