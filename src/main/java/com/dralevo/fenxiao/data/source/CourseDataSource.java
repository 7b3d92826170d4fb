/*
 * Declares the course-side data operations as RxJava Observables, each emitting a BaseEntity
 * wrapper around a typed payload, or a bare BaseEntity for joinFreeCourse and postCourseComment.
 * An implementing class decides where the data comes from. Lists page in two ways: some by the
 * last seen id (lastCourseId, lastId), others by a numeric position. Several calls also take an
 * isLogin flag alongside their ids.
 */
package com.dralevo.fenxiao.data.source;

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

public interface CourseDataSource {

    Observable<BaseEntity<CourseEntity.CourseInfoList>> getCourseList(int listType, String lastCourseId, int pageCount, @NonNull String type);

    Observable<BaseEntity<CourseEntity.CourseInfoList>> getPrefectureCourseList(
            @NonNull String courseId, String lastCourseId, long pageCount);

    /**
     * Overloaded by the three-argument getSeriesCourseList below. This one pages by a long
     * position and emits SeriesCourseEntity; the other pages by a lastId string and emits
     * SeriesCourseListEntity.
     */
    Observable<BaseEntity<SeriesCourseEntity>> getSeriesCourseList(String courseId, long position);

    Observable<BaseEntity<CourseEntity.CourseInfoList>> getLecturerCourseList(String lecturerId, int pageCount, String courseId);

    Observable<BaseEntity<SubCourseIdEntity>> getSubCourseIdList(String courseId);

    Observable<BaseEntity<CourseDetailInfoEntity>> getCourseDetailInfo(@NonNull String courseId);

    /**
     * Emits a BaseEntity with no typed payload, so callers can read only the wrapper.
     */
    Observable<BaseEntity> joinFreeCourse(String courseId);

    Observable<BaseEntity<VodCourseBean>> getVodCourseInfo(String courseId);

    Observable<BaseEntity<VodCourseBean>> getVodSubCourseInfo(String subCourseId);

    Observable<BaseEntity<BannerEntity.BannerResData>> getBannerList();

    Observable<BaseEntity<CommentEntity.CommentResData>> getCourseCommentList(String courseId, long position, long pageCount, boolean isLogin);

    Observable<BaseEntity> postCourseComment(String courseId, String commentId, boolean anonymity);

    Observable<BaseEntity<PrefectureEntity>> getPlateList(long position);

    Observable<BaseEntity<DynamicPrefectureEntity>> getDynamicCourseList();

    Observable<BaseEntity<SeriesCourseListEntity>> getSeriesCourseList(String seriesId, String lastId, boolean isLogin);

    Observable<BaseEntity<SeriesCourseEntity>> getLecturerSeriesList(String lecturerId);

    Observable<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String seriesId, boolean isLogin);
}
