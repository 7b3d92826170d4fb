/*
 * Connects CourseListActivity's three annotated view fields to views found in an inflated layout,
 * and clears them again on unbind. The constructor looks up each id and fails if a view is missing
 * or has the wrong type. unbind may run only once: it nulls its own target, so a second call
 * throws IllegalStateException.
 */
package com.dralevo.fenxiao.ui.home;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.fenxiao.R;

public class CourseListActivity_ViewBinding implements Unbinder {
  private CourseListActivity target;

  @UiThread
  public CourseListActivity_ViewBinding(CourseListActivity target, View source) {
    this.target = target;

    target.mSimpleRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'mSimpleRefreshLayout'", SimpleRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'mRlParent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    CourseListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSimpleRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRlParent = null;
  }
}
