/*
 * Presenter for the series detail screen. It issues RxJava requests through CourseDataSource,
 * observes them on the main thread and drops results rejected by LoginExpiredPredicate. Small
 * Consumer classes take the rest, write into its package-visible fields and call back the view.
 * Each subscription is registered with addDisposable. loadDetail fires the detail request and the
 * first course page together; later loadCourseList calls page by the last loaded course id.
 */
package com.dralevo.fenxiao.ui.series;

import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.data.source.CourseDataSource;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.scheduler.SchedulerProvider;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;

import java.util.ArrayList;
import java.util.List;

class SeriesDetailPresenter extends BasePresenterImpl implements SeriesContract.Presenter {

    SeriesContract.SeriesView view;

    /**
     * Null until DetailLoadConsumer accepts a successful response; JoinSuccessConsumer
     * dereferences it.
     */
    SeriesDetailEntity seriesDetail;
    List<IntroBean> introList;
    /**
     * The shown consumers only append to it; its last item's s_course_id is the cursor for the
     * next page.
     */
    List<SeriesCourseListEntity.SeriesCourseBean> courseList;

    private SchedulerProvider schedulers;
    private CourseDataSource dataSource;

    boolean detailLoaded;
    /**
     * Starts true and changes only through setHasMore; the consumers signal the end through
     * view.showNoMore instead.
     */
    private boolean hasMore = true;

    private boolean fromSubscribe;

    SeriesDetailPresenter(SeriesContract.SeriesView view, SchedulerProvider schedulers, CourseDataSource dataSource, boolean fromSubscribe) {
        this.view = view;
        this.schedulers = schedulers;
        this.dataSource = dataSource;
        this.fromSubscribe = fromSubscribe;
        introList = new ArrayList<>();
        courseList = new ArrayList<>();
    }

    @Override
    public void loadDetail() {
        // The detail request and the course list request run concurrently; nothing orders their
        // callbacks relative to each other.
        addDisposable(dataSource.getSeriesDetail(view.getSeriesId(), true)
                .observeOn(schedulers.mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(DetailLoadConsumer.create(this),
                        DetailErrorConsumer.create(this)));
        loadCourseList();
    }

    @Override
    public void loadCourseList() {
        // Example: with an empty list the cursor stays null and the first page is requested; with
        // courses A, B, C loaded, C's s_course_id is sent and the response is handled as an
        // append.
        String cursor = null;
        if (courseList.size() > 0) {
            cursor = courseList.get(courseList.size() - 1).s_course_id;
        }
        boolean isAppend = cursor != null;
        // fromSubscribe is passed negated.
        addDisposable(dataSource.getSeriesCourseList(view.getSeriesId(), cursor, !fromSubscribe)
                .observeOn(schedulers.mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(CourseListConsumer.create(this, isAppend), CourseListErrorConsumer.create(this, isAppend)));
    }

    @Override
    public SeriesDetailEntity getSeriesDetail() {
        return seriesDetail;
    }

    @Override
    public List<IntroBean> getIntroList() {
        return introList;
    }

    @Override
    public List<SeriesCourseListEntity.SeriesCourseBean> getCourseList() {
        return courseList;
    }

    @Override
    public boolean isDetailLoaded() {
        return detailLoaded;
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // notifyListChanged is called whichever value is set.
        view.notifyListChanged();
    }

    @Override
    public void joinCourse(String seriesId) {
        addDisposable(dataSource.joinFreeCourse(view.getSeriesId())
                .observeOn(schedulers.mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(JoinSuccessConsumer.create(this, seriesId),
                        JoinErrorConsumer.create(this)));
    }

    /**
     * Only asks the view to show loading; no subscription is disposed here.
     */
    @Override
    public void stopRefresh() {
        view.showLoading();
    }
}
