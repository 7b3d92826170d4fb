/*
 * Shared click handler for course rows: each clicked view carries its CourseBean as its tag, and
 * the view's id picks the action, which is to toggle shelf state, open the share dialog, open the
 * course, or open the course list of the course's prefecture.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;

final class DynamicClickListener implements View.OnClickListener {

    /**
     * One instance serves every row, because all per-click data is read from the clicked view
     * rather than kept in fields.
     */
    private static final DynamicClickListener instance = new DynamicClickListener();

    private DynamicClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return instance;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Callers must set a CourseBean tag on the view before attaching this listener; ids not
        // listed in the switch do nothing.
        CourseBean course = (CourseBean) v.getTag();
        switch (v.getId()) {
            case R.id.iv_add:
                // Sends the opposite of the current state: an is_join_shop of "1" sends false, and
                // any other value, null included, sends true.
                ShareHelper.updateCourseShelf(course.course_id, !"1".equals(course.is_join_shop));
                break;
            case R.id.iv_share:
                ShareHelper.showCourseShareDialog(v.getContext(), course);
                break;
            case R.id.ll_container:
                CourseNavigator.openCourse(
                        v.getContext(),
                        course.course_id,
                        false,
                        "1".equals(course.is_series),
                        "1".equals(course.is_bought)
                );
                break;
            case R.id.ll_header:
                CourseNavigator.openCourseList(
                        v.getContext(), course.prefecture_id, course.prefecture_name, false
                );
                break;
        }
    }
}
