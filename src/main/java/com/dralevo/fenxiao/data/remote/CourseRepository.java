/*
 * Singleton implementation of CourseDataSource that forwards each call to one endpoint of a
 * Retrofit CourseApi built for the "/sharing-server-course/" service. Each method adds subscribeOn
 * with Injection's io scheduler, so the request runs there once someone subscribes, and the caller
 * chooses the observing thread. Boolean flags are turned into "1"/"0" strings or 1/0 ints,
 * depending on the endpoint. POST bodies are built here as string maps.
 */
package com.dralevo.fenxiao.data.remote;

import android.support.annotation.NonNull;

import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.source.CourseDataSource;
import com.dralevo.fenxiao.engine.entity.BannerEntity;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommentEntity;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.DynamicPrefectureEntity;
import com.dralevo.fenxiao.engine.entity.PrefectureEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.engine.entity.SubCourseIdEntity;
import com.dralevo.fenxiao.network.RetrofitClient;
import com.dralevo.fenxiao.api.CourseApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class CourseRepository implements CourseDataSource {
    private static CourseRepository sCourseRepository;

    /**
     * This service is built once in the private constructor and shared by every call.
     */
    private CourseApi mCourseService;

    private CourseRepository() {
        mCourseService = RetrofitClient.getInstance().getService(CourseApi.class, "/sharing-server-course/");
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static CourseRepository getInstance() {
        if (sCourseRepository == null) {
            synchronized (CourseRepository.class) {
                if (sCourseRepository == null) {
                    sCourseRepository = new CourseRepository();
                }
            }
        }
        return sCourseRepository;
    }

    @Override
    public Observable<BaseEntity<CourseEntity.CourseInfoList>> getCourseList(int pageNo, String recomSeriousUid, int pageSize, @NonNull String isPublic) {
        // No request is sent when this returns; the call happens only on subscription.
        return mCourseService.getCourseList(pageNo, recomSeriousUid, pageSize, isPublic).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<BannerEntity.BannerResData>> getBannerList() {
        return mCourseService.getBanners().subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<PrefectureEntity>> getPlateList(long pageCount) {
        return mCourseService.getPrefectures(pageCount).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<SeriesCourseEntity>> getSeriesCourseList(String lastCourseId, long pageCount) {
        return mCourseService.getSeriesCourses(lastCourseId, pageCount).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String courseId, boolean isSeries) {
        // When isSeries is false this returns null instead of an Observable, so callers must check
        // the result before subscribing.
        return isSeries ? mCourseService.getSeriesDetail(courseId).subscribeOn(Injection.provideScheduler().io()) : null;
    }

    @Override
    public Observable<BaseEntity<SeriesCourseListEntity>> getSeriesCourseList(String courseId, String seriesId, boolean isSeries) {
        // Here the flag is sent as the string "1" or "0", while getCourseCommentList sends it as
        // the int 1 or 0.
        return mCourseService.getSeriesSubCourses(courseId, seriesId, isSeries ? "1" : "0").subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<CourseEntity.CourseInfoList>> getPrefectureCourseList(@NonNull String showTag, String orderBy, long pageNo) {
        return mCourseService.getPrefectureCourses(showTag, orderBy, pageNo).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<DynamicPrefectureEntity>> getDynamicCourseList() {
        return mCourseService.getIndexCourses().subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity> joinFreeCourse(String courseId) {
        // The body carries only course_id.
        Map<String, String> parmas = new HashMap<>();
        parmas.put("course_id", courseId);
        return mCourseService.joinFreeCourse(parmas).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity> postCourseComment(String courseId, String content, boolean isSeries) {
        Map<String, String> parmas = new HashMap<>();
        parmas.put("content", content);
        // The flag goes in the body as "1" or "0", while courseId goes to postComment as a separate
        // argument.
        parmas.put("is_series", isSeries ? "1" : "0");
        return mCourseService.postComment(courseId, parmas).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<CommentEntity.CommentResData>> getCourseCommentList(String courseId, long pageNo, long pageSize, boolean isSeries) {
        // For example, getCourseCommentList("c1", 2, 20, true) calls getComments("c1", 2, 20, 1).
        return mCourseService.getComments(courseId, pageNo, pageSize, isSeries ? 1 : 0).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<CourseDetailInfoEntity>> getCourseDetailInfo(@NonNull String courseId) {
        return mCourseService.getCourseDetail(courseId).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<SeriesCourseEntity>> getLecturerSeriesList(String uid) {
        return mCourseService.getLecturerSeries(uid).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<CourseEntity.CourseInfoList>> getLecturerCourseList(String uid, int page, String recom) {
        return mCourseService.getLecturerCourses(uid, page, recom).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<VodCourseBean>> getVodCourseInfo(String courseId) {
        // This and getVodSubCourseInfo both yield a VodCourseBean. This one is keyed by course id
        // through getVod Course, the other by sub-course id through getSeriesVodCourse.
        return mCourseService.getVodCourse(courseId).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<SubCourseIdEntity>> getSubCourseIdList(String courseId) {
        return mCourseService.getSeriesSubCourseIds(courseId).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<VodCourseBean>> getVodSubCourseInfo(String subCourseId) {
        return mCourseService.getSeriesVodCourse(subCourseId).subscribeOn(Injection.provideScheduler().io());
    }
}
