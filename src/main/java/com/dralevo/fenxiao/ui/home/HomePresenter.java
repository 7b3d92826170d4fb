/*
 * Loads the home page's data and decides what page state the view shows. loadData clears the
 * RequestFlags and starts five requests: featured courses, prefectures, dynamic courses, banners
 * and series courses. Each request runs on the io scheduler (except the dynamic one, which sets no
 * subscribeOn) and is handled on the main thread. Each handler refills its own list, reports
 * success, cancel or failure to stateHelper under its key, and calls refreshView. refreshView
 * turns those flags into loading, error, empty or content. The delegates read the lists through
 * the getters, and updateJoinShop and markBought edit the stored beans in place.
 */
package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.remote.CourseRepository;
import com.dralevo.fenxiao.engine.entity.BannerEntity;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.DynamicPrefectureEntity;
import com.dralevo.fenxiao.engine.entity.PrefectureEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.helper2.RequestFlags;
import com.dralevo.fenxiao.scheduler.AppSchedulers;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.ResponseObserver;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class HomePresenter extends BasePresenterImpl {
    //请求标记
    private final String courseKey = "key_course";
    /**
     * Keys name the five requests inside stateHelper; courseKey is registered only by a refreshing
     * loadCourses, so a load-more never joins the page-state round.
     */
    private final String bannerKey = "key_banner";
    private final String prefectureKey = "key_prefecture";
    private final String newestKey = "key_newest";
    private final String dynamicKey = "key_dynamic";

    private HomeMultiContract.HomeMultiView view;
    private AppSchedulers scheduler;
    private CourseRepository repository;
    /**
     * Shared by every loader: cleared at the start of loadData, a key added before each subscribe
     * and marked once its reply or error arrives; refreshView reads it after every result.
     */
    private RequestFlags stateHelper;

    //数据列表
    private List<BannerEntity.BannerResData> banners = new ArrayList<>();
    /**
     * Prefectures, banners and series courses each hold at most one element, the whole res_data
     * wrapper of the latest reply, because the handlers clear the list before adding it.
     */
    private List<PrefectureEntity> prefectures = new ArrayList<>();
    private List<SeriesCourseEntity> seriesCourses = new ArrayList<>();
    /**
     * Flattened from every prefecture in the dynamic reply, each course tagged with its
     * prefecture.
     */
    private List<CourseBean> dynamicCourses = new ArrayList<>();
    /**
     * Grows page by page on load-more and is replaced on refresh.
     */
    private List<CourseBean> courses = new ArrayList<>();

    HomePresenter(HomeMultiContract.HomeMultiView view) {
        this.view = view;
        this.scheduler = Injection.provideScheduler();
        this.repository = Injection.provideCourseRepository();
        this.stateHelper = new RequestFlags();
    }

    /**
     * The flags are cleared before any request starts, so refreshView judges this round by the
     * keys the five loaders add now.
     */
    void loadData(boolean isRefresh, final String key) {
        stateHelper.clear();
        loadCourses(isRefresh, key);
        loadPrefectures();
        loadDynamicCourses();
        loadBanners();
        loadSeriesCourses();
    }

    /**
     * 加载精品课程列表
     *
     * @param refresh 是否重新加载数据
     */
    public void loadCourses(final boolean refresh, final String key) {
        String start;
        // A refresh starts from "0"; load-more uses the course_id of the last loaded course as the
        // cursor, e.g. if the last course has id "57" the next page is requested with start "57",
        // and an empty list falls back to "0".
        if (refresh) {
            stateHelper.addRequest(courseKey);
            start = String.valueOf(0);
        } else {
            start = courses.size() > 0 ? courses.get(courses.size() - 1).course_id : String.valueOf(0);
        }
        // Asks for at most 10 courses; the no-more checks below compare against this same page
        // size.
        repository.getCourseList(0, start, 10, key)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new ResponseObserver<BaseEntity<CourseEntity.CourseInfoList>>() {
                    @Override
                    public void onNext(BaseEntity<CourseEntity.CourseInfoList> entity) {
                        super.onNext(entity);
                        // Refresh replaces the list and goes through the flags; load-more appends
                        // and only updates the list view.
                        if (refresh) {
                            courses.clear();
                            if (entity.isSuccess() && entity.res_data != null) {
                                CourseEntity.CourseInfoList data = entity.res_data;
                                if (data.course_info_list != null && data.course_info_list.size() > 0) {
                                    courses.addAll(data.course_info_list);
                                    stateHelper.markSucceeded(courseKey);
                                } else {
                                    // A successful reply with no courses is marked cancelled,
                                    // which refreshView counts toward the empty page.
                                    stateHelper.markCancelled(courseKey);
                                }
                                // A short page is the last one: a refresh returning 7 courses
                                // stores them, marks success and calls showNoMore.
                                if (data.course_info_list == null || data.course_info_list.size() < 10) {
                                    view.showNoMore();
                                }
                            } else {
                                stateHelper.markFailed(courseKey);
                            }
                            refreshView();
                        } else {
                            // The load-more indicator is ended first, whatever the reply holds.
                            view.finishLoadMore();
                            if (entity.isSuccess() && entity.res_data != null) {
                                CourseEntity.CourseInfoList data = entity.res_data;
                                if (data.course_info_list != null && data.course_info_list.size() > 0) {
                                    courses.addAll(data.course_info_list);
                                }
                                // Here only exactly 10 items keep paging on; 4 items, or a null
                                // list, stop further loading.
                                if (data.course_info_list == null || data.course_info_list.size() != 10) {
                                    view.showNoMore();
                                }
                            } else {
                                // A failed load-more reply is not recorded in the flags; it only
                                // stops further loading.
                                view.showNoMore();
                            }
                            view.notifyDataChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Refresh errors feed the page state; load-more errors show the message
                        // and keep the current list.
                        if (refresh) {
                            stateHelper.markFailed(courseKey);
                            refreshView();
                        } else {
                            view.onFailure(e.getMessage());
                            view.finishLoadMore();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Every subscription in this class is passed to addDisposable from the
                        // base presenter.
                        addDisposable(d);
                    }
                });
    }

    /**
     * 加载特辑
     */
    public void loadPrefectures() {
        stateHelper.addRequest(prefectureKey);
        repository.getPlateList(4)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new ResponseObserver<BaseEntity<PrefectureEntity>>() {
                    @Override
                    public void onNext(BaseEntity<PrefectureEntity> entity) {
                        super.onNext(entity);
                        prefectures.clear();
                        if (entity.isSuccess() && entity.res_data != null) {
                            PrefectureEntity data = entity.res_data;
                            if (data.prefecture_info_list != null && data.prefecture_info_list.size() > 0) {
                                // The whole wrapper is stored, not its inner list; the view side
                                // unpacks prefecture_info_list itself.
                                prefectures.add(data);
                                stateHelper.markSucceeded(prefectureKey);
                            } else {
                                stateHelper.markCancelled(prefectureKey);
                            }
                        } else {
                            stateHelper.markFailed(prefectureKey);
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateHelper.markFailed(prefectureKey);
                        refreshView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }
                });
    }

    /**
     * banner数据
     */
    public void loadBanners() {
        stateHelper.addRequest(bannerKey);
        repository.getBannerList()
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new ResponseObserver<BaseEntity<BannerEntity.BannerResData>>() {
                    @Override
                    public void onNext(BaseEntity<BannerEntity.BannerResData> entity) {
                        super.onNext(entity);
                        banners.clear();
                        if (entity.isSuccess() && entity.res_data != null) {
                            BannerEntity.BannerResData data = entity.res_data;
                            if (data.carousel_info_list != null && data.carousel_info_list.size() > 0) {
                                // As with prefectures, the single banner wrapper is kept so
                                // BannerDelegate can index its carousel_info_list by position.
                                banners.add(entity.res_data);
                                stateHelper.markSucceeded(bannerKey);
                            } else {
                                stateHelper.markCancelled(bannerKey);
                            }
                        } else {
                            stateHelper.markFailed(bannerKey);
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateHelper.markFailed(bannerKey);
                        refreshView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }
                });
    }

    /**
     * 最新课程
     */
    public void loadSeriesCourses() {
        stateHelper.addRequest(newestKey);
        repository.getSeriesCourseList("0", 6)
                .subscribeOn(scheduler.io())
                .observeOn(scheduler.mainThread())
                .subscribe(new ResponseObserver<BaseEntity<SeriesCourseEntity>>() {
                    @Override
                    public void onNext(BaseEntity<SeriesCourseEntity> entity) {
                        super.onNext(entity);
                        seriesCourses.clear();
                        if (entity.isSuccess() && entity.res_data != null) {
                            SeriesCourseEntity data = entity.res_data;
                            if (data.course_info_list != null && data.course_info_list.size() > 0) {
                                // Only replies with at least one series course are kept;
                                // markBought reads this element's course_info_list.
                                seriesCourses.add(data);
                                stateHelper.markSucceeded(newestKey);
                            } else {
                                stateHelper.markCancelled(newestKey);
                            }
                        } else {
                            stateHelper.markFailed(newestKey);
                        }
                        refreshView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateHelper.markFailed(newestKey);
                        refreshView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }
                });
    }

    /**
     * 加载动态课程
     */
    public void loadDynamicCourses() {
        stateHelper.addRequest(dynamicKey);
        repository.getDynamicCourseList()
                .observeOn(Injection.provideScheduler().mainThread())
                .subscribe(new ResponseObserver<BaseEntity<DynamicPrefectureEntity>>() {
                    @Override
                    public void onNext(BaseEntity<DynamicPrefectureEntity> entity) {
                        super.onNext(entity);
                        dynamicCourses.clear();
                        if (entity.isSuccess() && entity.res_data != null) {
                            DynamicPrefectureEntity data = entity.res_data;
                            if (data.prefecture_info_list != null && data.prefecture_info_list.size() > 0) {
                                // Success is marked once the outer prefecture list is non-empty,
                                // even when every inner course list is empty.
                                stateHelper.markSucceeded(dynamicKey);
                                for (DynamicPrefectureEntity.DynamicPrefecture p : data.prefecture_info_list) {
                                    if (p.course_info_list != null && p.course_info_list.size() > 0) {
                                        for (CourseBean courseBean : p.course_info_list) {
                                            // Copying the prefecture name and id onto each course
                                            // lets a flattened row still show and link its
                                            // prefecture.
                                            courseBean.prefecture_name = p.prefecture_name;
                                            courseBean.prefecture_id = p.prefecture_id;
                                        }
                                        dynamicCourses.addAll(p.course_info_list);
                                    }
                                }
                            } else {
                                stateHelper.markCancelled(dynamicKey);
                            }
                        } else {
                            stateHelper.markFailed(dynamicKey);
                        }
                        refreshView();
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        stateHelper.markFailed(dynamicKey);
                        refreshView();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        addDisposable(d);
                    }
                });

    }

    /**
     * While requests are pending, only the list is refreshed. Once all are done, showSuccess runs
     * first; then an error page needs every request failed and no data, and an empty page needs
     * every request cancelled and no data. Any other case refreshes the list, so partial results
     * still show.
     */
    private void refreshView() {
        if (!stateHelper.isAllDone()) {
            view.notifyDataChanged();
        } else {
            view.showSuccess();
            if (stateHelper.isAllFailed() && !hasAnyData()) {
                view.showError();
            } else if (stateHelper.isAllCancelled() && !hasAnyData()) {
                view.showEmpty();
            } else {
                view.notifyDataChanged();
            }
        }
    }

    /**
     * 是否有精品课程
     */
    public boolean hasCourses() {
        return (courses != null && courses.size() > 0);
    }

    /**
     * 是否有数据
     */
    public boolean hasAnyData() {
        // Sizes are never negative, so their bitwise OR is non-zero exactly when any list has
        // items, e.g. 0|0|3|0|0 = 3 gives true.
        return (banners.size() | courses.size() | dynamicCourses.size() | seriesCourses.size() | prefectures.size()) != 0;
    }

    /**
     * 获取数据源
     */
    public List<BannerEntity.BannerResData> getBanners() {
        // The presenter's own lists are returned, so the delegates always see the latest contents
        // after a notify.
        return banners;
    }

    public List<CourseBean> getCourses() {
        return courses;
    }

    public List<PrefectureEntity> getPrefectures() {
        return prefectures;
    }

    public List<SeriesCourseEntity> getSeriesCourses() {
        return seriesCourses;
    }

    public List<CourseBean> getDynamicCourses() {
        return dynamicCourses;
    }

    /**
     * Every bean with a matching id in both course lists gets the new flag, since one course can
     * appear in several lists; the view is then redrawn.
     */
    void updateJoinShop(String id, String operate_flag) {
        if (courses != null && courses.size() > 0) {
            for (CourseBean bean : courses) {
                if (id.equals(bean.course_id)) {
                    bean.is_join_shop = operate_flag;
                }
            }
        }
        if (dynamicCourses != null && dynamicCourses.size() > 0) {
            for (CourseBean bean : dynamicCourses) {
                if (id.equals(bean.course_id)) {
                    bean.is_join_shop = operate_flag;
                }
            }
        }
        view.notifyDataChanged();
    }

    /**
     * Course beans take the string "1" while series courses use a boolean; the view is not
     * notified here, so the caller has to redraw.
     */
    void markBought(String courseId) {
        if (dynamicCourses != null && dynamicCourses.size() > 0) {
            for (CourseBean c : dynamicCourses) {
                if (courseId.equals(c.course_id)) {
                    c.is_bought = "1";
                }
            }
        }
        if (courses != null && courses.size() > 0) {
            for (CourseBean c : courses) {
                if (courseId.equals(c.course_id)) {
                    c.is_bought = "1";
                }
            }
        }
        // Only the first series wrapper is searched, which is the only one loadSeriesCourses ever
        // stores.
        if (seriesCourses != null && seriesCourses.size() > 0 && seriesCourses.get(0).course_info_list != null && seriesCourses.get(0).course_info_list.size() > 0) {
            for (SeriesCourseEntity.SeriesCourse s : seriesCourses.get(0).course_info_list) {
                if (s.course_id.equals(courseId)) {
                    s.is_bought = true;
                }
            }
        }
    }
}
