/*
 * Shows a list of hot courses under a header when the user has studied nothing, and an empty-state
 * panel when no courses arrive. initData attaches an adapter with no items and asks the course API
 * for hot courses, with this activity as the callback. onSuccess or onFailure then call the base
 * no-argument onSuccess(), store any list received and call updateEmptyView. The item click
 * listener routes back to handleItemClick, which reads the same courseList.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.HotCourseListAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;

/**
 * 功能: 未学习任何课程时的展示页
 */
public class EmptyPlayActivity extends BaseActivity {

    ListView listView;
    HotCourseListAdapter adapter;
    View headerView;

    /**
     * Stays null until a successful response sets it. Both the click handler and updateEmptyView
     * read it, and updateEmptyView treats null as no courses.
     */
    List<CourseBean> courseList = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_empty_play;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        listView = (ListView) findView(R.id.listview);
        headerView = getLayoutInflater().inflate(R.layout.head_recommend, null);
        // The header added here takes list position 0, so every course row is shifted by one;
        // handleItemClick subtracts 1 for that reason.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initData() {
        ((CommonTitleBar) titleBar).setRightVisible(false);
        // Starts with no items; rows appear only after onSuccess hands the fetched list to
        // setItems.
        adapter = new HotCourseListAdapter(this, null);
        listView.setAdapter(adapter);
        showWaitDialog();
        // The activity itself is the callback, so the result comes back through onSuccess or
        // onFailure below.
        ApiProvider.getCourseApi().getHotCourseList(this);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(EmptyPlayItemClickListener.create(this));
    }

    /**
     * position comes from the ListView and counts the header, so position 3 maps to courseList
     * index 2; tapping the header (position 0) does nothing. The series flag is true only when
     * is_series equals "1".
     */
    static void handleItemClick(EmptyPlayActivity activity, AdapterView parent, View view, int position, long id) {
        // 位置0是头部视图
        if (position > 0) {
            CourseBean bean = activity.courseList.get(position - 1);
            CourseNavigator.openCourse(activity, bean.course_id, false, "1".equals(bean.is_series), false);
        }
    }

    @Override
    public void onSuccess(int stepId, String apiId, Object result) {
        super.onSuccess(stepId, apiId, result);
        onSuccess();
        if (result != null) {
            CourseEntity courseEntity = (CourseEntity) result;
            if (courseEntity.isSuccess()) {
                // Replaced only when the entity reports success; on a non-success response
                // courseList keeps its earlier value, which is null on first load.
                courseList = courseEntity.res_data.course_info_list;
                adapter.setItems(courseList);
            }
        }

        // Runs whether or not the result was usable, so a null or failed response still shows the
        // empty panel if nothing was loaded before.
        updateEmptyView();
    }

    @Override
    public void onFailure(int stepId, String apiId) {
        super.onFailure(stepId, apiId);
        onSuccess();

        updateEmptyView();
    }

    private void updateEmptyView() {
        if (ListUtils.isEmpty(courseList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyIcon.setImageResource(R.mipmap.icon_empty_play);
            emptyDescribe.setText("您还没有学习任何课程喔~");
            emptyHint.setVisibility(View.VISIBLE);
            emptyHint.setText("快去学习课程获取更多知识吧");
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
