/*
 * The accept method casts its argument to Throwable, so this consumer only works as an error
 * callback; any other value would throw a ClassCastException.
 */
package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

/**
 * Rx error callback that forwards a failed request's Throwable to
 * PublicCourseDetailFragment.onPayReqFailed.
 */
final class CourseFailConsumer implements Consumer {
  private final PublicCourseDetailFragment fragment;

  private CourseFailConsumer(PublicCourseDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(PublicCourseDetailFragment fragment) {
    return new CourseFailConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    fragment.onPayReqFailed((Throwable) o);
  }
}
