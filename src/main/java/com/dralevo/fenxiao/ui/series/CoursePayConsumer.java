package com.dralevo.fenxiao.ui.series;

import com.tencent.mm.opensdk.modelpay.PayReq;

import io.reactivex.functions.Consumer;

/**
 * Rx callback that casts each value to a WeChat PayReq and hands it to
 * PublicCourseDetailFragment.onPayReqReceived.
 */
final class CoursePayConsumer implements Consumer {
  private final PublicCourseDetailFragment fragment;

  private CoursePayConsumer(PublicCourseDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(PublicCourseDetailFragment fragment) {
    return new CoursePayConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    fragment.onPayReqReceived((PayReq) o);
  }
}
