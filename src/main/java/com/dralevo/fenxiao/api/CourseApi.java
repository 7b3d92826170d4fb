/*
 * Declares the course endpoints as a Retrofit service interface. RetrofitClient.getService builds
 * a proxy for it, and each method maps to one HTTP call against the base URL plus the path prefix
 * given there. Each method returns an RxJava Observable of BaseEntity. For GET calls that entity
 * wraps the typed payload. The POST calls send a string map as the JSON body through the Gson
 * converter and get back a bare BaseEntity. List endpoints take their paging values as query
 * parameters, such as last_course_id or position together with page_count.
 */
package com.dralevo.fenxiao.api;

import android.support.annotation.NonNull;

import com.dralevo.fenxiao.bean.VodCourseBean;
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

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourseApi {

    // 获取首页课程推荐
    @GET("course/prefecture/index_course_list")
    Observable<BaseEntity<DynamicPrefectureEntity>> getIndexCourses();

    // 获取课程分类下的课程列表
    @GET("course/list")
    Observable<BaseEntity<CourseEntity.CourseInfoList>> getCourseList(@Query("list_type") int list_type,
                                                             @Query("last_course_id") String last_course_id,
                                                             @Query("page_count") int page_count,
                                                             @NonNull @Query("classify_id") String classify_id);

    // 获取专区列表
    @GET("course/prefecture/list")
    Observable<BaseEntity<PrefectureEntity>> getPrefectures(@Query("page_count") long page_count);

    // 获取专区下的课程列表
    @GET("course/prefecture/{prefecture_id}/course_list")
    Observable<BaseEntity<CourseEntity.CourseInfoList>> getPrefectureCourses(@Path("prefecture_id") @NonNull String prefecture_id,
                                                            @Query("last_course_id") String last_course_id,
                                                            @Query("page_count") long page_count);

    // 获取轮播图
    @GET("course/carousel/list")
    Observable<BaseEntity<BannerEntity.BannerResData>> getBanners();

    // 获取系列课
    @GET("course/series/list")
    Observable<BaseEntity<SeriesCourseEntity>> getSeriesCourses(@Query("last_course_id") String last_course_id,
                                                       @Query("page_count") long page_count);

    // 获取讲师的系列课
    @GET("course/lecturer/{lecturer_id}/series_list")
    Observable<BaseEntity<SeriesCourseEntity>> getLecturerSeries(@Path("lecturer_id") String lecturer_id);

    // 免费课程加入学习
    @POST("course/free/join")
    Observable<BaseEntity> joinFreeCourse(@Body Map<String, String> map);

    // 获取讲师的课程列表
    @GET("course/lecturer/{lecturer_id}/single_list")
    Observable<BaseEntity<CourseEntity.CourseInfoList>> getLecturerCourses(@Path("lecturer_id") String lecturer_id,
                                                                  @Query("page_count") int page_count,
                                                                  @Query("last_course_id") String last_course_id);

    // 获取课程评论
    @GET("course/comment/{course_id}")
    Observable<BaseEntity<CommentEntity.CommentResData>> getComments(@NonNull @Path("course_id") String course_id,
                                                            @Query("position") long position,
                                                            @Query("page_count") long page_count,
                                                            @Query("is_series") int is_series);

    // 发表课程评论
    @POST("course/comment/new/{course_id}")
    Observable<BaseEntity> postComment(@NonNull @Path("course_id") String course_id, @Body Map<String, String> map);

    // 获取课程详情
    @GET("course/details/{course_id}")
    Observable<BaseEntity<CourseDetailInfoEntity>> getCourseDetail(@NonNull @Path("course_id") String course_id);

    // 获取点播课程详情
    @GET("course/vod/{course_id}")
    Observable<BaseEntity<VodCourseBean>> getVodCourse(@Path("course_id") String course_id);

    // 获取系列点播课程详情
    @GET("course/series/vod/{s_course_id}")
    Observable<BaseEntity<VodCourseBean>> getSeriesVodCourse(@Path("s_course_id") String s_course_id);


    // 系列课程的详情
    @GET("course/series/details/{course_id}")
    Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(@Path("course_id") String course_id);

    // 获取系列课程大纲
    @GET("course/series/{course_id}/course_list")
    Observable<BaseEntity<SeriesCourseListEntity>> getSeriesSubCourses(@Path("course_id") String course_id,
                                                                @Query("last_s_course_id") String last_s_course_id,
                                                                @Query("order_by") String order_by);

    // 获取系列课程大纲子课程id
    @GET("course/series/{course_id}/s_course_id_list")
    Observable<BaseEntity<SubCourseIdEntity>> getSeriesSubCourseIds(@Path("course_id") String course_id);

}
