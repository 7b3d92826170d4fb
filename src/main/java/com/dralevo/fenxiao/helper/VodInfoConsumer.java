/*
 * Handles a sub-course info response in series mode, carrying the list index captured when the
 * request was made. A preload response only fills the cache slot after that index. A normal
 * response becomes the current course, is cached at the index, sets the session's purchased flag,
 * and then triggers a preload of the next sub-course if it is not cached yet.
 */
package com.dralevo.fenxiao.helper;

import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Consumer;

final class VodInfoConsumer implements Consumer<BaseEntity<VodCourseBean>> {

    private final PlaybackSession session;
    private final boolean preload;
    private final int index;

    private VodInfoConsumer(PlaybackSession session, boolean preload, int index) {
        this.session = session;
        this.preload = preload;
        this.index = index;
    }

    public static Consumer<BaseEntity<VodCourseBean>> of(PlaybackSession session, boolean preload, int index) {
        return new VodInfoConsumer(session, preload, index);
    }

    @Override
    public void accept(BaseEntity<VodCourseBean> baseModelVodCourseBean) {
        if (baseModelVodCourseBean.isSuccess() && baseModelVodCourseBean.res_data != null) {
            if (preload) {
                // The preload was requested for the item after the captured index, so a captured
                // index of 2 fills slot 3.
                session.loadedCourses.put(index + 1, baseModelVodCourseBean.res_data);
            } else {
                VodCourseBean oldCourse = session.currentCourse;
                session.currentCourse = baseModelVodCourseBean.res_data;
                session.loadedCourses.put(index, session.currentCourse);

                session.purchased = session.currentCourse.is_bought;
                // applyCourse runs only when nothing was current or the sub-course id changed, so
                // refreshed info for the sub-course already playing does not restart it.
                if (oldCourse == null || session.currentCourse.s_course_id != null && !session.currentCourse.s_course_id.equals(oldCourse.s_course_id)) {
                    session.applyCourse(session.currentCourse);
                }

                if (session.hasNext() && session.loadedCourses.get(index + 1) == null) {
                    session.loadCourseInfo(session.subCourses.get(index + 1).s_course_id, true);
                }
            }
        } else {
            session.listener.onCourseLoadFailed(new Exception(baseModelVodCourseBean.msg));
        }
    }
}
