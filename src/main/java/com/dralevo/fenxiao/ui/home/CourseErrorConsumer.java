/*
 * Handles a failed free-course request for CourseListPresenter. A failed refresh ends the loading
 * screen and pull-to-refresh spinner, then shows the error screen only when courseList holds
 * nothing to fall back to. A failed load-more just stops the footer animation.
 */
package com.dralevo.fenxiao.ui.home;

import io.reactivex.functions.Consumer;

final class CourseErrorConsumer implements Consumer<Throwable> {
  private final CourseListPresenter presenter;
  private final boolean refresh;

  private CourseErrorConsumer(CourseListPresenter presenter, boolean refresh) {
    this.presenter = presenter;
    this.refresh = refresh;
  }

  public static Consumer create(CourseListPresenter presenter, boolean refresh) {
    return new CourseErrorConsumer( presenter,  refresh);
  }

  @Override public void accept(Throwable throwable) {
      if (refresh) {
          presenter.view.showSuccess();
          if (presenter.courseList.size() == 0) {
              presenter.view.showError();
          }
      } else {
          presenter.view.finishLoadMore();
      }
  }
}
