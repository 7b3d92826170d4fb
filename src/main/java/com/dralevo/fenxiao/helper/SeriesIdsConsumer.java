/*
 * Handles the sub-course id list of a series for a PlaybackSession. On success it replaces the
 * session's list and empties its cache. If the course saved in VodSPEngine is the pending
 * sub-course of this series, that course is restored, seeked to its saved position and played. A
 * pending id found in the new list then sets the session index, is cleared and has its info
 * requested; an unsuccessful response is reported to the listener.
 */
package com.dralevo.fenxiao.helper;

import android.text.TextUtils;

import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SubCourseIdEntity;

import io.reactivex.functions.Consumer;

final class SeriesIdsConsumer implements Consumer<BaseEntity<SubCourseIdEntity>> {

    private final PlaybackSession session;
    private final String courseId;

    private SeriesIdsConsumer(PlaybackSession session, String courseId) {
        this.session = session;
        this.courseId = courseId;
    }

    public static Consumer<BaseEntity<SubCourseIdEntity>> of(PlaybackSession session, String courseId) {
        return new SeriesIdsConsumer(session, courseId);
    }

    @Override
    public void accept(BaseEntity<SubCourseIdEntity> baseModelMyBean) {
        if (baseModelMyBean.isSuccess() && baseModelMyBean.res_data != null && baseModelMyBean.res_data.s_course_ids_list != null) {
            session.subCourses.clear();
            // The cache is keyed by list position, so it has to be emptied whenever the list is
            // replaced, or entries could point at the wrong sub-course.
            session.loadedCourses.clear();
            session.subCourses.addAll(baseModelMyBean.res_data.s_course_ids_list);
            VodCourseBean vodCourseBean = VodSPEngine.getInstance().getVodCourseBean();
            if (vodCourseBean != null && vodCourseBean.course_id.equals(courseId) && vodCourseBean.s_course_id.equals(session.pendingCourseId)) {
                session.currentCourse = vodCourseBean;
                session.listener.seekTo(VodSPEngine.getInstance().getCurrentPosition());
                session.applyCourse(session.currentCourse);
            }
            // If the pending id is not in the list, it stays pending and nothing is fetched.
            if (!TextUtils.isEmpty(session.pendingCourseId)) {
                for (int index = 0; index < session.subCourses.size(); index++) {
                    if (session.pendingCourseId.equals(session.subCourses.get(index).s_course_id)) {
                        session.index = index;
                        String s_course_id = session.pendingCourseId;
                        // Cleared before the request so a repeated list response does not start
                        // the same load again.
                        session.pendingCourseId = null;
                        session.loadCourseInfo(s_course_id, false);
                        return;
                    }
                }
            }
        } else {
            session.listener.onCourseLoadFailed(new Exception(baseModelMyBean.msg));
        }
    }
}
