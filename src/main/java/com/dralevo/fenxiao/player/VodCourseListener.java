package com.dralevo.fenxiao.player;

import com.dralevo.fenxiao.bean.VodCourseBean;

/**
 * Receives either a load failure or the loaded course bean.
 */
public interface VodCourseListener {

    void onError2(Throwable throwable);

    void onCourseLoaded(VodCourseBean vodCourseBean);
}
