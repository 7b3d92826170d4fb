package com.dralevo.fenxiao.ui.series;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Consumer;

/**
 * Rx callback that casts each result to BaseEntity and forwards it to
 * PublicCourseDetailFragment.onShelfUpdated.
 */
final class CourseEntityConsumer implements Consumer {
  private final PublicCourseDetailFragment fragment;

  private CourseEntityConsumer(PublicCourseDetailFragment fragment) {
    this.fragment = fragment;
  }

  public static Consumer create(PublicCourseDetailFragment fragment) {
    return new CourseEntityConsumer(fragment);
  }

  @Override
  public void accept(Object o) {
    fragment.onShelfUpdated((BaseEntity) o);
  }
}
