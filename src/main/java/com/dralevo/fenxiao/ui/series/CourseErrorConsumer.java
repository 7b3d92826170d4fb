package com.dralevo.fenxiao.ui.series;

import io.reactivex.functions.Consumer;

/**
 * Rx error callback that casts the value to Throwable and forwards it to
 * PublicCourseDetailFragment.onShelfUpdateFailed.
 */
final class CourseErrorConsumer implements Consumer {
  private final PublicCourseDetailFragment fragment;

  private CourseErrorConsumer(PublicCourseDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(PublicCourseDetailFragment fragment) {
    return new CourseErrorConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    fragment.onShelfUpdateFailed((Throwable) o);
  }
}
