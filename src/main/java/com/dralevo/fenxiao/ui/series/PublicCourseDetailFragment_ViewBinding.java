/*
 * Fills the four view fields of PublicCourseDetailFragment from the inflated layout. The
 * constructor looks up each view by id and type and throws if one is missing or has the wrong
 * class. unbind drops the target reference and sets the same four fields back to null.
 */
package com.dralevo.fenxiao.ui.series;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.widgets.VideoControlView;

public class PublicCourseDetailFragment_ViewBinding implements Unbinder {
    private PublicCourseDetailFragment target;

    @UiThread
    public PublicCourseDetailFragment_ViewBinding(PublicCourseDetailFragment target, View source) {
        this.target = target;
        // The quoted text names the field in the error that is thrown when no view with this id
        // exists.
        target.mFlParent = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlParent'", FrameLayout.class);
        target.mSimpleRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSimpleRefreshLayout'", SimpleRefreshLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mVideoControlView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoControlView'", VideoControlView.class);
    }

    @Override
    public void unbind() {
        PublicCourseDetailFragment target = this.target;
        this.target = null;
        target.mFlParent = null;
        target.mSimpleRefreshLayout = null;
        target.mRecyclerView = null;
        target.mVideoControlView = null;
    }
}
