/*
 * Loads paged course lists for the course-list screen and keeps them in two in-memory lists that
 * adapters read through the getters. Prefecture and free loads fill courseList, and series loads
 * fill seriesList. Every request asks for 10 items, passing the course_id of the last held item,
 * or "0" on refresh or when the list is empty. Results are handled on the main thread and reported
 * through the CourseView callbacks. Free loads hand their results to CourseSuccessConsumer and
 * CourseErrorConsumer, which use the package-private view and courseList fields.
 */
package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.remote.CourseRepository;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class CourseListPresenter extends BasePresenterImpl implements CourseContract.CoursePresenter {

    /**
     * Package-private so the consumer classes in this package can call the view and change
     * courseList directly.
     */
    CourseContract.CourseView view;
    List<CourseBean> courseList;
    private List<SeriesCourseEntity.SeriesCourse> seriesList;
    private CourseRepository repository;

    public CourseListPresenter(CourseContract.CourseView view) {
        this.view = view;
        this.courseList = new ArrayList<>();
        this.seriesList = new ArrayList<>();
        repository = Injection.provideCourseRepository();
    }

    /**
     * Returns the live list, not a copy, so a caller sees every clear and addAll made here.
     */
    public List<CourseBean> getCourseList() {
        return courseList;
    }

    public List<SeriesCourseEntity.SeriesCourse> getSeriesList() {
        return seriesList;
    }

    /**
     * Refresh replaces courseList and load-more appends to it. For example, with 23 items loaded
     * whose last course_id is "88", a load-more passes "88" and a count of 10, while a refresh
     * passes "0".
     */
    public void loadPrefectureCourses(final boolean refresh, String prefectureId) {
        String courseId = refresh ? String.valueOf(0) :
                courseList.size() > 0 ? courseList.get(courseList.size() - 1).course_id : String.valueOf(0);
        repository.getPrefectureCourseList(prefectureId, courseId, 10L)
                .observeOn(Injection.provideScheduler().mainThread())
                .subscribe(new ResponseObserver<BaseEntity<CourseEntity.CourseInfoList>>() {
                    @Override
                    public void onNext(BaseEntity<CourseEntity.CourseInfoList> courseListBaseEntity) {
                        super.onNext(courseListBaseEntity);
                        // showSuccess runs first so the loading screen and refresh spinner end
                        // even when a branch below then switches to the empty or error screen.
                        if (refresh) {
                            view.showSuccess();
                            // clear runs only on a successful body, so a failed refresh keeps the
                            // visible items and shows the error screen only when there are none.
                            if (courseListBaseEntity.isSuccess() && courseListBaseEntity.res_data != null) {
                                courseList.clear();
                                CourseEntity.CourseInfoList courseInfoList = courseListBaseEntity.res_data;
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                                    courseList.addAll(courseInfoList.course_info_list);
                                } else {
                                    view.showEmpty();
                                }
                            } else {
                                if (courseList.size() == 0) {
                                    view.showError();
                                }
                            }

                            // A first page shorter than 10 closes paging; for example, 7 items
                            // shows the no-more footer. An empty or failed first page also lands
                            // here, because its size is 0.
                            if (courseList.size() < 10) {
                                view.showNoMore();
                            }
                            view.notifyDataChanged();
                        } else {
                            view.finishLoadMore();
                            if (courseListBaseEntity.isSuccess() && courseListBaseEntity.res_data != null) {
                                CourseEntity.CourseInfoList courseInfoList = courseListBaseEntity.res_data;
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                                    courseList.addAll(courseInfoList.course_info_list);
                                }
                                // Only a full page of exactly 10 keeps load-more open; 4 items, 0
                                // items or a null list all show the no-more footer.
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() == 10) {

                                } else {
                                    view.showNoMore();
                                }
                                view.notifyDataChanged();
                            } else {
                                // A load-more failure reported in the body only reaches the view
                                // as a message, and the list stays as it was.
                                view.onFailure(courseListBaseEntity.msg);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Registers the subscription through addDisposable as soon as it starts,
                        // before any result arrives.
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Transport errors follow the body-failure path: a refresh ends its
                        // spinner and shows the error screen only if the list is empty, and a
                        // load-more just stops the footer.
                        if (refresh) {
                            view.showSuccess();
                            if (courseList.size() == 0) {
                                view.showError();
                            }
                        } else {
                            view.finishLoadMore();
                        }
                    }
                });
    }


    /**
     * Same flow as loadPrefectureCourses, but against seriesList and the series endpoint, so the
     * paging value comes from the last series item.
     */
    public void loadSeriesCourses(final boolean refresh) {
        String courseId = refresh ? String.valueOf(0) :
                seriesList.size() > 0 ? seriesList.get(seriesList.size() - 1).course_id : String.valueOf(0);
        repository.getSeriesCourseList(courseId, 10L)
                .observeOn(Injection.provideScheduler().mainThread())
                .subscribe(new ResponseObserver<BaseEntity<SeriesCourseEntity>>() {
                    @Override
                    public void onNext(BaseEntity<SeriesCourseEntity> entity) {
                        super.onNext(entity);
                        if (refresh) {
                            view.showSuccess();
                            if (entity.isSuccess() && entity.res_data != null) {
                                seriesList.clear();
                                SeriesCourseEntity courseInfoList = entity.res_data;
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                                    seriesList.addAll(courseInfoList.course_info_list);
                                } else {
                                    view.showEmpty();
                                }
                            } else {
                                if (seriesList.size() == 0) {
                                    view.showError();
                                }
                            }

                            if (seriesList.size() < 10) {
                                view.showNoMore();
                            }
                            view.notifyDataChanged();
                        } else {
                            view.finishLoadMore();
                            if (entity.isSuccess() && entity.res_data != null) {
                                SeriesCourseEntity courseInfoList = entity.res_data;
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() > 0) {
                                    seriesList.addAll(courseInfoList.course_info_list);
                                }
                                if (courseInfoList.course_info_list != null && courseInfoList.course_info_list.size() == 10) {

                                } else {
                                    view.showNoMore();
                                }
                                view.notifyDataChanged();
                            } else {
                                view.onFailure(entity.msg);
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (refresh) {
                            view.showSuccess();
                            if (seriesList.size() == 0) {
                                view.showError();
                            }
                        } else {
                            view.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Free-course load. Its results go to the two consumer classes, which share this presenter's
     * courseList and view. The Disposable returned by subscribe goes straight to addDisposable
     * instead of through onSubscribe.
     */
    public void loadCourses(final boolean refresh) {
        String courseId = refresh ? String.valueOf(0) :
                courseList.size() > 0 ? courseList.get(courseList.size() - 1).course_id : String.valueOf(0);
        addDisposable(repository.getCourseList(0, courseId, 10, String.valueOf("1"))
                .observeOn(Injection.provideScheduler().mainThread())
                .subscribe(CourseSuccessConsumer.create(this, refresh), CourseErrorConsumer.create(this, refresh)));
    }

    /**
     * Searches both lists because either may hold the course. Every item with a matching id is
     * updated, duplicates included, and the list is then redrawn once.
     */
    void updateJoinShop(String courseId, String is_join_shop) {
        if (courseList != null && courseList.size() > 0) {
            for (CourseBean courseBean : courseList) {
                if (courseId.equals(courseBean.course_id)) {
                    courseBean.is_join_shop = is_join_shop;
                }
            }
        }

        if (seriesList != null && seriesList.size() > 0) {
            for (SeriesCourseEntity.SeriesCourse course : seriesList) {
                if (courseId.equals(course.course_id)) {
                    course.is_join_shop = is_join_shop;
                }
            }
        }
        view.notifyDataChanged();
    }

    /**
     * Series items store bought as a boolean and course items as the string "1". Every item with a
     * matching id in either list is updated.
     */
    void markBought(String courseId) {
        if (seriesList != null && seriesList.size() > 0) {
            for (SeriesCourseEntity.SeriesCourse course : seriesList) {
                if (courseId.equals(course.course_id)) {
                    course.is_bought = true;
                }
            }
        }

        if (courseList != null && courseList.size() > 0) {
            for (CourseBean bean : courseList) {
                if (courseId.equals(bean.course_id)) {
                    bean.is_bought = "1";
                }
            }
        }
    }
}
