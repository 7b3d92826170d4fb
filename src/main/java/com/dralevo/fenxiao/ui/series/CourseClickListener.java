/*
 * Click listener that, on each click, first reports the click to VdsAgent and then calls
 * requestPay on the fragment with the course entity it captured when create built it, so a later
 * change to the fragment's data does not change what gets paid for.
 */
package com.dralevo.fenxiao.ui.series;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;

final class CourseClickListener implements View.OnClickListener {
  private final PublicCourseDetailFragment fragment;

  private final CourseDetailInfoEntity entity;

  private CourseClickListener(PublicCourseDetailFragment fragment,
      CourseDetailInfoEntity entity) {
    this.fragment = fragment;
    this.entity = entity;
  }

  public static View.OnClickListener create(PublicCourseDetailFragment fragment,
      CourseDetailInfoEntity entity) {
    return new CourseClickListener(fragment, entity);
  }

  @Override
  @Instrumented
  public void onClick(View view) {
    VdsAgent.onClick(this, view);
    fragment.requestPay(entity);
  }
}
