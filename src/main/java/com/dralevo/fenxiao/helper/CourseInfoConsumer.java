/*
 * Handles the response to a single-course info request for a PlaybackSession. On success the
 * returned course becomes current and its file is parsed, but playback restarts only when the
 * course id differs from the previous course. An unsuccessful response is reported to the listener
 * with the response message.
 */
package com.dralevo.fenxiao.helper;

import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Consumer;

final class CourseInfoConsumer implements Consumer<BaseEntity<VodCourseBean>> {

    private final PlaybackSession session;

    private CourseInfoConsumer(PlaybackSession session) {
        this.session = session;
    }

    public static Consumer<BaseEntity<VodCourseBean>> of(PlaybackSession session) {
        return new CourseInfoConsumer(session);
    }

    @Override
    public void accept(BaseEntity<VodCourseBean> baseModelVodCourseBean) {
        if (baseModelVodCourseBean.isSuccess() && baseModelVodCourseBean.res_data != null) {
            VodCourseBean oldCourse = session.currentCourse;
            session.currentCourse = baseModelVodCourseBean.res_data;
            session.currentCourse.parseFile();

            // Comparing course_id stops the refreshed info from restarting a course that the
            // session constructor already restored from VodSPEngine and started.
            if (oldCourse == null || !session.currentCourse.course_id.equals(oldCourse.course_id)) {
                session.applyCourse(session.currentCourse);
            }
        } else {
            session.listener.onCourseLoadFailed(new Exception(baseModelVodCourseBean.msg));
        }
    }
}
