/*
 * Fills the fragment's mCourseDot and mTvWithdraw fields from the layout and clears them again on
 * unbind.
 */
package com.dralevo.fenxiao.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dralevo.fenxiao.R;

public class MyInfoFragment_ViewBinding implements Unbinder {
  private MyInfoFragment target;

  @UiThread
  public MyInfoFragment_ViewBinding(MyInfoFragment target, View source) {
    this.target = target;

    // findRequiredView throws if the layout lacks the view.
    target.mCourseDot = Utils.findRequiredView(source, R.id.view_course_dot, "field 'mCourseDot'");
    target.mTvWithdraw = Utils.findRequiredViewAsType(source, R.id.tv_withdraw, "field 'mTvWithdraw'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoFragment target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCourseDot = null;
    target.mTvWithdraw = null;
  }
}
