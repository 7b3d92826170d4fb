/*
 * List adapter for a series detail page made of five item delegates, each constructed with this
 * adapter so it can read state back through isBought and getCallback. The presenter and the
 * purchase flag are fixed at construction. Nothing here changes bought afterwards, so a different
 * purchase state needs a new adapter.
 */
package com.dralevo.fenxiao.ui.series.adapter;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.series.SeriesContract;
import com.dralevo.fenxiao.ui.series.detail.SeriesCourseDelegate;
import com.dralevo.fenxiao.ui.series.detail.SeriesInfoDelegate;
import com.dralevo.fenxiao.ui.series.detail.SeriesIntroDelegate;
import com.dralevo.fenxiao.ui.series.detail.SeriesLecturerDelegate;
import com.dralevo.fenxiao.ui.series.detail.SeriesTipDelegate;

public class SeriesDetailAdapter extends MultiClassifyItemAdapter {
    private SeriesContract.Presenter callback;
    private boolean bought;

    public SeriesDetailAdapter(Context context, SeriesContract.Presenter callback, boolean bought) {
        super(context);

        this.callback = callback;
        this.bought = bought;

        // Delegates get this adapter rather than the presenter, so they reach it only through
        // getCallback.
        addDelegate(new SeriesInfoDelegate(this));
        addDelegate(new SeriesLecturerDelegate(this));
        addDelegate(new SeriesIntroDelegate(this));
        addDelegate(new SeriesTipDelegate(this));
        addDelegate(new SeriesCourseDelegate(this));
    }

    public boolean isBought() {
        return bought;
    }

    public SeriesContract.Presenter getCallback() {
        return callback;
    }
}
