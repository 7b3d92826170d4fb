/*
 * Applies a free-course response to CourseListPresenter's courseList and view, replacing the list
 * on refresh and appending on load-more. The refresh flag is fixed at creation, so each request
 * gets its own instance from create.
 */
package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;

import io.reactivex.functions.Consumer;

final class CourseSuccessConsumer implements Consumer<BaseEntity<CourseEntity.CourseInfoList>> {
  private final CourseListPresenter presenter;
  private final boolean refresh;

  private CourseSuccessConsumer(CourseListPresenter presenter, boolean refresh) {
    this.presenter = presenter;
    this.refresh = refresh;
  }

  public static Consumer create(CourseListPresenter presenter, boolean refresh) {
    return new CourseSuccessConsumer( presenter,  refresh);
  }

  @Override public void accept(BaseEntity<CourseEntity.CourseInfoList> courseListBaseEntity) {
      // showSuccess runs first so the loading screen and spinner end before an empty or error
      // state takes their place.
      if (refresh) {
          presenter.view.showSuccess();
          if (courseListBaseEntity.isSuccess() && courseListBaseEntity.res_data != null) {
              presenter.courseList.clear();
              CourseEntity.CourseInfoList courseInfoList = courseListBaseEntity.res_data;
              if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                  presenter.courseList.addAll(courseInfoList.course_info_list);
                  presenter.view.notifyDataChanged();
              } else {
                  presenter.view.showEmpty();
              }
              // Paging stays open only after a full page of 10; for example, a 6-item refresh
              // shows the no-more footer at once.
              if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() == 10) {

              } else {
                  presenter.view.showNoMore();
              }
          } else {
              // A failed response keeps the previous items, and the error screen appears only when
              // there are none.
              if (presenter.courseList.size() == 0) {
                  presenter.view.showError();
              }
          }

      } else {
          presenter.view.finishLoadMore();
          // A load-more response that is not successful, or has no body, only ends the footer
          // animation and leaves the list as it is.
          if (courseListBaseEntity.isSuccess() && courseListBaseEntity.res_data != null) {
              CourseEntity.CourseInfoList courseInfoList = courseListBaseEntity.res_data;
              if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                  presenter.courseList.addAll(courseListBaseEntity.res_data.course_info_list);
                  presenter.view.notifyDataChanged();
              }
              if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() == 10) {

              } else {
                  presenter.view.showNoMore();
              }

          }
      }
  }
}
