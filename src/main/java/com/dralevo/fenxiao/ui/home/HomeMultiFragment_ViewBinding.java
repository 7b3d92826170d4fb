/*
 * Connects HomeMultiFragment's three annotated view fields to views found in an inflated layout,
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

public class HomeMultiFragment_ViewBinding implements Unbinder {
  private HomeMultiFragment target;

  @UiThread
  public HomeMultiFragment_ViewBinding(HomeMultiFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRlParent = Utils.findRequiredViewAsType(source, R.id.rl_parent, "field 'mRlParent'", RelativeLayout.class);
    target.mSimpleRefreshLayout = Utils.findRequiredViewAsType(source, R.id.simple_refresh, "field 'mSimpleRefreshLayout'", SimpleRefreshLayout.class);
  }

  @Override
  public void unbind() {
    HomeMultiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mRlParent = null;
    target.mSimpleRefreshLayout = null;
  }
}
