/*
 * Shows a lecturer's page as one list. It builds LecturerInfoPresenter from the "lecturer_id"
 * extra, attaches LecturerInfoAdapter, which reads its data from the presenter, and starts loading
 * in initData. Pulling up fetches the next course page. The presenter calls back through the
 * LecturerView methods to redraw, end the footer load, mark the end of the list or show the error
 * state. Shop add and remove events update the join flag on matching courses.
 */
package com.dralevo.fenxiao.ui.lecturer;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.EventEntity;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;

import java.util.Map;

public class LecturerInfoActivity extends BaseActivity implements LecturerContract.LecturerView {

    private LecturerContract.LecturerPresenter presenter;

    private RecyclerView recyclerView;
    private SimpleRefreshLayout refreshLayout;
    private StateLayoutManager statusView;

    private RecyclerView.Adapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        // Without a lecturer id nothing can be requested, so the activity finishes and returns no
        // presenter.
        String lecturerId = getIntent().getStringExtra("lecturer_id");
        if (TextUtils.isEmpty(lecturerId)) {
            finish();
            return null;
        }
        presenter = new LecturerInfoPresenter(this,
                Injection.provideScheduler(),
                Injection.providePublicRepository(),
                Injection.provideCourseRepository(),
                lecturerId
        );
        return (BasePresenter) presenter;
    }

    @Override
    protected int getLayoutId() {
        // presenter is null only when createPresenter ended early on an empty id, and then 0 is
        // returned instead of the list layout.
        return presenter == null ? 0 : R.layout.activity_recycler_view;
    }

    @Override
    protected void initViews() {
        titleBar = findView(R.id.titlebar);
        recyclerView = findView(R.id.recycler_view);
        refreshLayout = findView(R.id.refresh_layout);
        statusView = new StateLayoutManager.StateLayoutBuilder(findViewById(R.id.rl_parent)).build();
    }

    @Override
    protected void initData() {
        titleBar.setTitleText("讲师主页");
        refreshLayout.setFooterView(new SimpleLoadView(this));
        refreshLayout.setBottomView(new SimpleBottomView(this));
        // Only pull-up loading is used; the first load happens in initData.
        refreshLayout.setPullDownEnable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reads the lists straight from the presenter, so notifyDataChanged only has
        // to redraw after the presenter changes them.
        adapter = new LecturerInfoAdapter(this, presenter);
        recyclerView.setAdapter(adapter);
        // Starts the lecturer, series and first course-page requests together.
        presenter.loadLecturer();
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadCourses(true);
            }
        });
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoMore() {
        refreshLayout.showNoMore(true);
    }

    @Override
    public void showError(String message) {
        statusView.setErrorText(message).showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.onLoadMoreComplete();
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        switch (event.key) {
            case "course_add_shop": {
                // The event value is cast to a Map whose "course_id" entry names the course whose
                // join flag becomes "1"; "course_remove_shop" below sets "0".
                String courseId = (String) ((Map) cast(event.value)).get("course_id");
                presenter.updateJoinState(courseId, "1");
            }
            break;
            case "course_remove_shop": {
                String courseId = (String) ((Map) cast(event.value)).get("course_id");
                presenter.updateJoinState(courseId, "0");
            }
            break;
        }
    }
}
