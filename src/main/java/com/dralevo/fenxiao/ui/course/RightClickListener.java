/*
 * Click handler for the title-bar right button of the detail screen, sending the user to whatever
 * is currently playing. It first stops the course fragment's playback, then reads the saved course
 * from VodSPEngine. With no saved course it opens EmptyPlayActivity, and when the detail screen
 * was opened from the player it just closes. Otherwise it starts the audio or video player for
 * that course, passing the series ids when the saved state is a series.
 */
package com.dralevo.fenxiao.ui.course;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.activity.EmptyPlayActivity;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;

final class RightClickListener implements View.OnClickListener {
    private final CourseDetailActivity activity;

    private RightClickListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(CourseDetailActivity activity) {
        return new RightClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO analytics agent.
        VdsAgent.onClick(this, v);
        if (activity.courseFragment != null)
            activity.courseFragment.stopPlayback();
        VodCourseBean vodCourseBean = VodSPEngine.getInstance().getVodCourseBean();
        if (vodCourseBean != null) {
            if (activity.fromPlay) {//如果是从点播界面进来
                LogUtils.log("点播界面正在播放，直接关掉");
                activity.finish();
            } else {
                if (VodSPEngine.getInstance().isSeries()) {
                    // A course_type of 0 selects the audio player; any other value selects the
                    // video player.
                    if (vodCourseBean.course_type == 0)
                        VodAudioActivity.start(v.getContext(), vodCourseBean.course_id, false, vodCourseBean.s_course_id, vodCourseBean.is_bought);
                    else
                        VodVideoActivity.start(v.getContext(), vodCourseBean.course_id, false, vodCourseBean.s_course_id, vodCourseBean.is_bought);
                } else {
                    if (vodCourseBean.course_type == 0)
                        VodAudioActivity.start(v.getContext(), vodCourseBean.course_id, false);
                    else
                        VodVideoActivity.start(v.getContext(), vodCourseBean.course_id, false);
                }
            }

        } else {
            Intent intent = new Intent(v.getContext(), EmptyPlayActivity.class);
            v.getContext().startActivity(intent);
        }
    }
}
