/*
 * Loads and holds everything the lecturer page shows. loadLecturer registers and fires the
 * lecturer, series and first course requests, each observed on the main thread behind
 * LoginExpiredPredicate. The package's consumer classes write results into the package-visible
 * fields, report each request by name to loader, then call refreshView, which acts once
 * loader.isAllDone() holds. Load-more course pages bypass loader and call the view directly.
 */
package com.dralevo.fenxiao.ui.lecturer;

import com.dralevo.fenxiao.data.source.CourseDataSource;
import com.dralevo.fenxiao.data.source.PublicDataSource;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.helper2.RequestFlags;
import com.dralevo.fenxiao.scheduler.SchedulerProvider;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;

import java.util.ArrayList;
import java.util.List;

class LecturerInfoPresenter extends BasePresenterImpl implements LecturerContract.LecturerPresenter {

    /**
     * Set only by LecturerInfoSuccessConsumer; it stays null until that consumer gets data.
     */
    LecturerInfoEntity lecturerInfo;

    /**
     * The getters hand out these same list objects, so the adapter sees consumer and
     * updateJoinState changes directly.
     */
    List<SeriesCourseEntity.SeriesCourse> seriesCourses = new ArrayList<>();
    List<CourseBean> courses = new ArrayList<>();

    LecturerContract.LecturerView view;

    private SchedulerProvider scheduler;
    private PublicDataSource publicRepository;
    private CourseDataSource courseRepository;

    private String lecturerId;

    LecturerInfoPresenter(LecturerContract.LecturerView view,
                          SchedulerProvider scheduler,
                          PublicDataSource publicRepository,
                          CourseDataSource courseRepository,
                          String lecturerId) {
        this.view = view;
        this.scheduler = scheduler;
        this.publicRepository = publicRepository;
        this.courseRepository = courseRepository;
        this.lecturerId = lecturerId;
    }

    /**
     * Tracks the "lecturer", "series" and "course" requests by name; each consumer marks its name
     * succeeded or failed before calling refreshView.
     */
    RequestFlags loader = new RequestFlags();

    @Override
    public void loadLecturer() {
        loader.addRequest("lecturer");
        addDisposable(
                publicRepository.getLecturerInfo(lecturerId)
                        .observeOn(scheduler.mainThread())
                        .filter(new LoginExpiredPredicate())
                        .subscribe(LecturerInfoSuccessConsumer.create(this), LecturerInfoErrorConsumer.create(this)));

        // These start without waiting for the lecturer response, so the three results can arrive
        // in any order.
        loadSeries();
        loadCourses(false);
    }

    private void loadSeries() {
        loader.addRequest("series");
        addDisposable(
                courseRepository.getLecturerSeriesList(lecturerId)
                        .observeOn(scheduler.mainThread())
                        .filter(new LoginExpiredPredicate())
                        .subscribe(SeriesSuccessConsumer.create(this), SeriesErrorConsumer.create(this)));
    }

    @Override
    public void loadCourses(boolean loadMore) {
        // When loading more, the next page starts after the last loaded course
        String lastCourseId = null;
        if (loadMore) {
            if (courses.size() > 0) {
                // The course_id of the last loaded course is the cursor; with no courses loaded it
                // stays null, as for a first page.
                lastCourseId = courses.get(courses.size() - 1).course_id;
            }
        } else {
            // Only the first page is registered with loader; load-more results go straight to the
            // view.
            loader.addRequest("course");
        }
        addDisposable(
                courseRepository.getLecturerCourseList(lecturerId, 10, lastCourseId)
                        .observeOn(scheduler.mainThread())
                        .filter(new LoginExpiredPredicate())
                        .subscribe(CourseSuccessConsumer.create(this, loadMore), CourseErrorConsumer.create(this, loadMore)));
    }

    @Override
    public void updateJoinState(String course_id, String is_join_shop) {
        for (SeriesCourseEntity.SeriesCourse sc : seriesCourses) {
            // A course may appear in both lists, so each list is searched, stopping at its first
            // match.
            if (sc.course_id.equals(course_id)) {
                sc.is_join_shop = is_join_shop;
                break;
            }
        }
        for (CourseBean lc : courses) {
            if (lc.course_id.equals(course_id)) {
                lc.is_join_shop = is_join_shop;
                break;
            }
        }
        view.notifyDataChanged();
    }

    // Updates the page only once every pending request has finished
    final void refreshView() {
        if (loader.isAllDone()) {
            // If loader reports every request failed, the error state is shown; otherwise the list
            // is redrawn with whatever has loaded.
            if (loader.isAllFailed()) {
                view.showError("当前网络不好，请重新加载");
            } else {
                view.notifyDataChanged();
            }
        }
    }

    @Override
    public LecturerInfoEntity getLecturerInfo() {
        return lecturerInfo;
    }

    @Override
    public List<SeriesCourseEntity.SeriesCourse> getSeriesCourses() {
        return seriesCourses;
    }

    @Override
    public List<CourseBean> getCourses() {
        return courses;
    }
}
