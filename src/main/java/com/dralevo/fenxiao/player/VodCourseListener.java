/*
 * Callback for a course load, receiving either the loaded course or the failure.
 */
package com.dralevo.fenxiao.player;

import com.dralevo.fenxiao.bean.VodCourseBean;

public interface VodCourseListener {

    void onCourseLoadFailed(Throwable throwable);

    void onCourseLoaded(VodCourseBean vodCourseBean);
}
