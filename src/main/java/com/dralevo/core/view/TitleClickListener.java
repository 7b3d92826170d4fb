/*
 * A single shared click listener that passes each click first to VdsAgent.onClick and then to
 * CommonTitleBar.onTitleClick. The private constructor makes the object from getInstance the only
 * one.
 */
package com.dralevo.core.view;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class TitleClickListener implements View.OnClickListener {

    private static final TitleClickListener INSTANCE = new TitleClickListener();

    private TitleClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        CommonTitleBar.onTitleClick(v);
    }
}
