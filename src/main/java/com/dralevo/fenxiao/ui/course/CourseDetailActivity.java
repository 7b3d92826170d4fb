/*
 * Screen that hosts either a series-detail or a course-detail fragment, chosen by the "is_series"
 * extra, with a title bar whose right button is handled by RightClickListener. initData reads the
 * extras that start sets and sets the title. When the fragment manager already holds fragments, it
 * reattaches the fields to them instead of adding new ones, so no duplicate fragment is stacked in
 * the container. Back presses go first to the course fragment, if there is one.
 */
package com.dralevo.fenxiao.ui.course;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.series.PublicCourseDetailFragment;
import com.dralevo.fenxiao.ui.series.PublicSeriesDetailFragment;

import java.util.List;

public class CourseDetailActivity extends BaseActivity {
    /**
     * Fields are package-private so RightClickListener can read fromPlay and courseFragment.
     */
    String courseId;
    boolean fromPlay;
    boolean isSeries;
    PublicCourseDetailFragment courseFragment;
    int mainColor, textColor;
    PublicSeriesDetailFragment seriesFragment;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail_new;
    }

    @Override
    protected void initViews() {
        // titleBar is the base-class field; both initData and initListeners dereference it.
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
    }

    @Override
    protected void initData() {
        shakeEnabled = false;
        mainColor = getResources().getColor(R.color.main_red);
        textColor = getResources().getColor(R.color.text_1);
        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        isSeries = intent.getBooleanExtra("is_series", false);
        fromPlay = intent.getBooleanExtra("from_play", false);
        titleBar.setTitleText(isSeries ? getString(R.string.title_series) : getString(R.string.title_course));
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            LogUtils.log("不需要重新创建Fragment");
            for (Fragment fragment : fragments) {
                if (fragment instanceof PublicCourseDetailFragment) {
                    courseFragment = (PublicCourseDetailFragment) fragment;
                } else if (fragment instanceof PublicSeriesDetailFragment) {
                    seriesFragment = (PublicSeriesDetailFragment) fragment;
                }
            }

        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isSeries) {
                seriesFragment = new PublicSeriesDetailFragment();
                transaction.add(R.id.fl_fragment_container, seriesFragment);
            } else {
                courseFragment = new PublicCourseDetailFragment();
                transaction.add(R.id.fl_fragment_container, courseFragment);
            }
            transaction.commit();
        }
    }

    /**
     * Right-button clicks stop course playback and jump to the current play screen.
     */
    @Override
    protected void initListeners() {
        ((CommonTitleBar) titleBar).setRightLis(RightClickListener.create(this));
    }

    @Override
    public void onBackPressed() {
        // When handleBackPressed returns true the fragment has taken the press, so the activity
        // stays open. Series screens have no such check.
        if (courseFragment == null || !courseFragment.handleBackPressed())
            super.onBackPressed();
    }

    public static void start(Context context, String courseId, boolean fromPlay, boolean isSeries) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        // Extras are put only when true, and initData defaults both to false, so the result is the
        // same.
        if (fromPlay) {
            intent.putExtra("from_play", true);
        }
        if (isSeries)
            intent.putExtra("is_series", true);
        context.startActivity(intent);
    }
}
