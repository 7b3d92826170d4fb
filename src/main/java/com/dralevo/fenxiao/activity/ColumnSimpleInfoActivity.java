/*
 * Hosts one ColumnCourseDetailFragment in a frame container, and launch passes the course id as
 * the course_id intent extra. initView sets the layout before initData adds the fragment, so the
 * container exists by then.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.fragment.ColumnCourseDetailFragment;

import java.util.List;

public class ColumnSimpleInfoActivity extends BaseActivity {
    FrameLayout fragmentContainer;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_column_simple_info);
        fragmentContainer = (FrameLayout) findView(R.id.fl_fragment_container);
    }

    @Override
    protected void initData() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Only add the detail fragment if it is not already restored
        if (fragments == null || fragments.size() != 1){
            ColumnCourseDetailFragment fragment = new ColumnCourseDetailFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void initListener() {

    }

    public static void launch(Context context, String courseId) {
        Intent intent = new Intent(context, ColumnSimpleInfoActivity.class);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }
}
