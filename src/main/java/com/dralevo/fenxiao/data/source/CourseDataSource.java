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

import io.reactivex.l;

/**
 * Course queries. Every result comes wrapped in BaseEntity. Some lists page by a last id and
 * others by a numeric position.
 */
public interface CourseDataSource {

    l<BaseEntity<CourseEntity.CourseInfoList>> getCourseList(int listType, String lastCourseId, int pageCount, @NonNull String type);

    l<BaseEntity<CourseEntity.CourseInfoList>> getPrefectureCourseList(
            @NonNull String courseId, String lastCourseId, long pageCount);

    /**
     * Pages by position. The overload further down takes a series id and a last id and returns a
     * different entity type.
     */
    l<BaseEntity<SeriesCourseEntity>> getSeriesCourseList(String courseId, long position);

    l<BaseEntity<CourseEntity.CourseInfoList>> getLecturerCourseList(String lecturerId, int pageCount, String courseId);

    l<BaseEntity<SubCourseIdEntity>> getSubCourseIdList(String courseId);

    l<BaseEntity<CourseDetailInfoEntity>> getCourseDetailInfo(@NonNull String courseId);

    l<BaseEntity> joinFreeCourse(String courseId);

    l<BaseEntity<VodCourseBean>> getVodCourseInfo(String courseId);

    l<BaseEntity<VodCourseBean>> getVodSubCourseInfo(String subCourseId);

    l<BaseEntity<BannerEntity.BannerResData>> getBannerList();

    /**
     * The caller supplies isLogin rather than it being read here, so one query serves both states.
     */
    l<BaseEntity<CommentEntity.CommentResData>> getCourseCommentList(String courseId, long position, long pageCount, boolean isLogin);

    l<BaseEntity> postCourseComment(String courseId, String commentId, boolean anonymity);

    l<BaseEntity<PrefectureEntity>> getPlateList(long position);

    l<BaseEntity<DynamicPrefectureEntity>> getDynamicCourseList();

    /**
     * Overload of getSeriesCourseList chosen by argument types. Changing a parameter type can
     * silently switch which overload a call binds to.
     */
    l<BaseEntity<SeriesCourseListEntity>> getSeriesCourseList(String seriesId, String lastId, boolean isLogin);

    l<BaseEntity<SeriesCourseEntity>> getLecturerSeriesList(String lecturerId);

    l<BaseEntity<SeriesDetailEntity>> getSeriesDetail(String seriesId, boolean isLogin);
}
