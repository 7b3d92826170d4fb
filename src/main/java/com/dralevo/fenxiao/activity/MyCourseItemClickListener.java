/*
 * List item click listener tied to one MyCourseActivity: each click is first reported to the
 * GrowingIO VdsAgent, then forwarded unchanged (adapter view, row view, position, id) to the
 * activity's handleItemClick.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class MyCourseItemClickListener implements AdapterView.OnItemClickListener {
    private final MyCourseActivity activity;

    private MyCourseItemClickListener(MyCourseActivity activity) {
        this.activity = activity;
    }

    public static AdapterView.OnItemClickListener create(MyCourseActivity activity) {
        return new MyCourseItemClickListener(activity);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Reporting comes first, so the click is recorded before the activity's handler runs.
        VdsAgent.onItemClick(this, adapterView, view, position, id);
        this.activity.handleItemClick(adapterView, view, position, id);
    }
}
