/*
 * Butter Knife binding for SubscribeSeriesActivity. The constructor looks up fl_container in the
 * given source view and stores it in mFlContainer, failing if the view is missing or of the wrong
 * type. unbind clears that field and the stored activity.
 */
package com.dralevo.fenxiao.ui.series;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.fenxiao.R;

public class SubscribeSeriesActivity_ViewBinding implements Unbinder {
    private SubscribeSeriesActivity activity;

    @UiThread
    public SubscribeSeriesActivity_ViewBinding(SubscribeSeriesActivity target,
                                               View source) {
        activity = target;
        target.mFlContainer = Utils.findRequiredViewAsType(source,
                R.id.fl_container, "field \'mFlContainer\'", FrameLayout.class);
    }


    @Override
    @CallSuper
    public void unbind() {
        SubscribeSeriesActivity target = this.activity;
        // A second unbind throws, because the first one set the stored activity to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.mFlContainer = null;
    }
}
