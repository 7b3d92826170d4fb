/*
 * One listener is shared by every row of CourseDelegate. It reads the CourseBean that bindItem
 * stored in the clicked view's tag and, by view id, opens the course, toggles its shop state or
 * shows the share dialog.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;

final class CourseClickListener implements View.OnClickListener {

    private final CourseDelegate delegate;

    private CourseClickListener(CourseDelegate delegate) {
        this.delegate = delegate;
    }

    public static View.OnClickListener create(CourseDelegate delegate) {
        return new CourseClickListener(delegate);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The click is reported to VdsAgent before it is handled.
        VdsAgent.onClick(this, view);
        CourseBean info = (CourseBean) view.getTag();
        switch (view.getId()) {
            case R.id.ll_container://精品课程
                CourseNavigator.openCourse(view.getContext(), info.course_id, false, "1".equals(info.is_series), "1".equals(info.is_bought));
                break;
            case R.id.iv_add_shop://加入商铺
                // The new shelf state is the opposite of the current one: is_join_shop "1" sends
                // false, anything else sends true.
                ShareHelper.updateCourseShelf(info.course_id, !"1".equals(info.is_join_shop));
                break;
            case R.id.iv_share://分享课程
                // The dialog uses the delegate's context, read through its package-private field.
                ShareHelper.showCourseShareDialog(delegate.context, info);
                break;
            default:
                break;
        }
    }
}
