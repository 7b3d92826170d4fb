/*
 * Tracks which course, or which sub-course of a series, should play, and hands it to a
 * SessionListener. A session is built either around a course already loaded or around a course id;
 * the id form restores saved state from VodSPEngine and fetches data over Rx. The consumer classes
 * write results straight back into the package-private fields. In series mode, subCourses holds
 * the ordered sub-course ids, index points into that list, and loadedCourses caches fetched
 * details by the same position. applyCourse stores the chosen course and tells the listener to
 * show and play it, and release drops the subscriptions and the EventBus registration.
 */
package com.dralevo.fenxiao.helper;

import android.app.Activity;
import android.util.SparseArray;

import com.dralevo.core.base.ActivityStack;
import com.dralevo.core.data.EventEntity;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.entity.SubCourseIdEntity;
import com.dralevo.fenxiao.player.VodCourseListener;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;
import com.dralevo.fenxiao.widgets.CourseBuyTipDialog;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaybackSession {
    /**
     * The ordered sub-course ids of the series; their positions bound index and key loadedCourses.
     */
    List<SubCourseIdEntity.SubCourseIdBean> subCourses;
    /**
     * Set from the last fetched sub-course's is_bought, or by a successful pay event; while it is
     * false, playNext and playPrevious step only onto is_test items.
     */
    boolean purchased;
    /**
     * A sub-course id asked for before it could be found in the id list; SeriesIdsConsumer
     * resolves it once the list arrives.
     */
    String pendingCourseId;

    VodCourseBean currentCourse;
    /**
     * Position in subCourses of the sub-course that is shown or being fetched; starts at 0.
     */
    int index;
    private String courseId;
    /**
     * Fetched sub-course details keyed by list position; a null slot means that position has not
     * been loaded yet.
     */
    SparseArray<VodCourseBean> loadedCourses;
    private boolean seriesMode;
    SessionListener listener;

    interface SessionListener extends VodCourseListener {
        void seekTo(long position);

        void startPlayback(VodCourseBean course);
    }

    private Disposable downloadSubscription;
    private Disposable infoSubscription;

    /**
     * Wraps a course that is already loaded: it becomes current with no fetch, and series mode
     * stays off.
     */
    PlaybackSession(SessionListener listener, VodCourseBean vodCourseBean) {
        this.listener = listener;
        this.courseId = vodCourseBean.course_id;
        subCourses = new ArrayList<>();
        loadedCourses = new SparseArray<>();
        currentCourse = vodCourseBean;
        EventBus.getDefault().register(this);
    }

    /**
     * Series sessions start by fetching the id list; single sessions first replay any saved course
     * with a matching id and then refresh it with a fetch.
     */
    PlaybackSession(SessionListener listener, String courseId, boolean isSeries) {
        this.listener = listener;
        this.courseId = courseId;
        this.seriesMode = isSeries;
        subCourses = new ArrayList<>();
        loadedCourses = new SparseArray<>();
        EventBus.getDefault().register(this);

        VodSPEngine.getInstance().setIsSeries(isSeries);
        if (isSeries) {
            loadSubCourseIds(courseId);
        } else { //从sp中加载的课程，直接跳到选择的时间点
            VodCourseBean vodCourseBean = VodSPEngine.getInstance().getVodCourseBean();
            if (vodCourseBean != null && vodCourseBean.course_id.equals(courseId)) {
                currentCourse = vodCourseBean;
                // The seek is issued before applyCourse starts playback; VodPlayer keeps a seek
                // made with no player and applies it in onPrepared.
                listener.seekTo(VodSPEngine.getInstance().getCurrentPosition());
                applyCourse(currentCourse);
            }
            loadCourseInfo(courseId, false);// 再去下载新内容
        }
    }


    /**
     * With 3 items, index 2 gives 2 < 2, which is false; with an empty list the bound is -1, so
     * this is always false.
     */
    boolean hasNext() {
        return index < (subCourses.size() - 1);
    }

    boolean hasPrevious() {
        return index > 0;
    }

    boolean matchesCourse(String courseId) {
        return this.courseId.equals(courseId);
    }

    /**
     * True only in series mode, when the id equals the current course's s_course_id or the id at
     * index; && binds before ||, so seriesMode guards both branches.
     */
    boolean matchesSeriesCourse(String s_course_id) {
        return seriesMode &&
                (currentCourse != null && currentCourse.s_course_id != null && currentCourse.s_course_id.equals(s_course_id)
                ||
                subCourses.size() > 0 && subCourses.get(index).s_course_id.equals(s_course_id));
    }

    boolean isSeries() {
        return seriesMode;
    }

    VodCourseBean getCurrentCourse() {
        return currentCourse;
    }

    /**
     * Tries a cached detail first and plays it at once, then a position in the id list and fetches
     * it there, and otherwise reloads the id list with the id kept pending. With an empty list the
     * id is only stored and waits for the list.
     */
    void selectCourse(String s_course_id) {
        if (subCourses.size() == 0) {
            pendingCourseId = s_course_id;
        } else {
            for (int index = 0; index < subCourses.size(); index++) {
                VodCourseBean vodCourseBean = loadedCourses.get(index);
                if (vodCourseBean != null && vodCourseBean.s_course_id.equals(s_course_id)) {
                    this.index = index;
                    currentCourse = vodCourseBean;
                    applyCourse(vodCourseBean);
                    return;
                }
            }
            for (int index = 0; index < subCourses.size(); index++) {
                if (subCourses.get(index).s_course_id.equals(s_course_id)) {
                    this.index = index;
                    loadCourseInfo(s_course_id, false);
                    return;
                }
            }
            // The id is not in the current list, so it stays pending while the list is reloaded,
            // and SeriesIdsConsumer loads it if the new list contains it.
            pendingCourseId = s_course_id;
            loadSubCourseIds(courseId);
        }
    }

    /**
     * Moves forward only when the series is bought or the next item is is_test, and shows the buy
     * dialog otherwise. A cached item plays at once and the item after it is preloaded; an
     * uncached item is fetched and plays when it arrives.
     */
    void playNext() {
        if (hasNext()) {
            if (purchased || subCourses.get(index + 1).is_test) {
                index++;
                if (loadedCourses.get(index) != null) {
                    currentCourse = loadedCourses.get(index);
                    applyCourse(currentCourse);

                    if (hasNext() && loadedCourses.get(index + 1) == null) {
                        loadCourseInfo(subCourses.get(index + 1).s_course_id, true);
                    }
                } else {
                    loadCourseInfo(subCourses.get(index).s_course_id, false);
                }
            } else {
                showTrialEndDialog();
            }
        }
    }

    /**
     * Mirrors playNext but never preloads the item before the new position.
     */
    void playPrevious() {
        if (hasPrevious()) {
            if (purchased || subCourses.get(index - 1).is_test) {
                index--;
                if (loadedCourses.get(index) != null) {
                    currentCourse = loadedCourses.get(index);
                    applyCourse(currentCourse);
                } else {
                    loadCourseInfo(subCourses.get(index).s_course_id, false);
                }
            } else {
                showTrialEndDialog();
            }
        }
    }

    /**
     * Hosts the dialog on the top activity of ActivityStack; nothing is shown when there is no
     * current course or no activity.
     */
    private void showTrialEndDialog() {
        if (currentCourse != null) {
            List<Activity> activities = ActivityStack.getInstance().activities;
            if (activities.size() > 0) {
                //当前activity
                final Activity activity1 = activities.get(activities.size() - 1);
                CourseBuyTipDialog courseBuyDialog1 = new CourseBuyTipDialog(activity1, "试听完毕", "您若想接着听讲，可以购买该课程", currentCourse.course_id, currentCourse.series_title, currentCourse.course_price);
                courseBuyDialog1.show();
            }
        }
    }

    /**
     * Results pass LoginExpiredPredicate and are delivered on the ui scheduler to
     * SeriesIdsConsumer, which is given this course id.
     */
    private void loadSubCourseIds(String course_id) {
        downloadSubscription = Injection.provideCourseRepository().getSubCourseIdList(course_id)
                .filter(new LoginExpiredPredicate())
                .observeOn(Injection.provideScheduler().ui())
                .subscribe(SeriesIdsConsumer.of(this, course_id), SeriesIdsErrorConsumer.of(listener));
    }

    /**
     * Disposes any info request still running, so only the latest one delivers; this also cancels
     * a preload that has not finished. In series mode index is captured now, so VodInfoConsumer
     * caches the result at the position it was requested for even if index moves later.
     */
    @SuppressWarnings("WeakerAccess")
    final void loadCourseInfo(String course_id, boolean preLoad) {
        if (infoSubscription != null && !infoSubscription.isDisposed()) {
            infoSubscription.dispose();
        }
        if (seriesMode) {
            final int index = this.index;
            infoSubscription = Injection.provideCourseRepository()
                    .getVodSubCourseInfo(course_id)
                    .observeOn(Injection.provideScheduler().ui())
                    .filter(new LoginExpiredPredicate())
                    .subscribe(VodInfoConsumer.of(this, preLoad, index), VodInfoErrorConsumer.of(listener));
        } else {
            infoSubscription = Injection.provideCourseRepository()
                    .getVodCourseInfo(course_id)
                    .observeOn(Injection.provideScheduler().ui())
                    .filter(new LoginExpiredPredicate())
                    .subscribe(CourseInfoConsumer.of(this), CourseInfoErrorConsumer.of(listener));
        }
    }

    /**
     * Saves the course, and in series mode its sub-course id, to VodSPEngine, where the
     * constructor and SeriesIdsConsumer look for it later. The listener then gets onCourseLoaded
     * before startPlayback.
     */
    void applyCourse(VodCourseBean vodCourseBean) {
        VodSPEngine.getInstance().setVodCourseBean(vodCourseBean); // 当场课程发生改变，需要重新赋值
        if (seriesMode) {
            VodSPEngine.getInstance().putVodid(vodCourseBean.s_course_id);
        }
        listener.onCourseLoaded(vodCourseBean);
        listener.startPlayback(vodCourseBean);
    }

    /**
     * When WXPayEntryActivity.orderSn equals the current course id, marks the session as bought
     * and sets is_bought on every cached sub-course.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
        if ("wx_pay".equals(eventEntity.key) && "wx_pay_success".equals(eventEntity.value)) {
            if (currentCourse != null && currentCourse.course_id.equals(WXPayEntryActivity.orderSn)) {
                purchased = true;
                for (int i = 0; i < subCourses.size(); i++) {
                    VodCourseBean course = loadedCourses.get(i);
                    if (course != null) {
                        course.is_bought = true;
                    }
                }
            }
        }
    }

    /**
     * After the subscriptions and the EventBus registration are dropped, the collections and the
     * listener are nulled, so methods such as hasNext or playNext cannot run on this session
     * afterwards.
     */
    void release() {
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            downloadSubscription.dispose();
        }
        if (infoSubscription != null && !infoSubscription.isDisposed()) {
            infoSubscription.dispose();
        }
        EventBus.getDefault().unregister(this);
        subCourses.clear();
        loadedCourses.clear();
        currentCourse = null;
        subCourses = null;
        loadedCourses = null;
        listener = null;
    }
}
