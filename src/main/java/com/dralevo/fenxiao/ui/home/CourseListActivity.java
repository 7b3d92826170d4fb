/*
 * Shows a pageable course list chosen by the launch extras, and passes pull-to-refresh, load-more
 * and app-wide events to a CourseListPresenter. The extras pick one of three load paths: the free
 * flag comes first, then a non-empty prefecture id, and otherwise series courses. initData,
 * onRefresh and onLoadMore each repeat that same choice, so the three must stay in step. The
 * presenter owns the lists the adapter draws. It reports back through the view methods, which
 * switch state-layout screens and end the refresh-layout animations.
 */
package com.dralevo.fenxiao.ui.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.home.adapter.CourseListAdapter;
import com.dralevo.fenxiao.ui.home.adapter.SeriesCourseAdapter;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.fenxiao.widgets.refresh.SimpleRefreshView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.Map;

public class CourseListActivity extends BaseActivity implements CourseContract.CourseView {

    @BindView(R.id.refresh_layout)
    SimpleRefreshLayout mSimpleRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_parent)
    RelativeLayout mRlParent;

    /**
     * Holds a CourseListAdapter when a prefecture id is present and a SeriesCourseAdapter
     * otherwise; notifyDataChanged redraws whichever was chosen.
     */
    private RecyclerView.Adapter adapter;
    private CourseListPresenter presenter;
    private StateLayoutManager statusLayout;

    private String prefectureId;
    private boolean hasPrefecture;
    private boolean isFree;

    @Override
    protected BasePresenter createPresenter() {
        // Assigning the field inside the return gives the listener and event code a typed
        // presenter, while the base class receives it as a BasePresenter.
        return presenter = new CourseListPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recycler_view;
    }

    @Override
    protected void initViews() {
        prefectureId = getIntent().getStringExtra("prefecture_id");
        // hasPrefecture decides both the prefecture load path and which adapter is built below.
        hasPrefecture = !StringUtils.isEmpty(prefectureId);
        isFree = getIntent().getBooleanExtra("prefecture_free", false);
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        // Falls back to an empty title when the extra is missing or empty, so the title bar is
        // never given null.
        titleBar.setTitleText(!TextUtils.isEmpty(getIntent().getStringExtra("prefecture_title")) ? getIntent().getStringExtra("prefecture_title") : "");
        // Wraps the parent layout so the list can be replaced by loading, empty and error screens.
        // initData shows loading first, and the presenter's showSuccess call clears it.
        statusLayout = new StateLayoutManager.StateLayoutBuilder(mRlParent)
                .withLoadingView()
                .emptyImage(R.mipmap.icon_empty_no_data)
                .emptyText("冷风徐来，空空如也~", null)
                .errorImage(R.mipmap.icon_empty_no_net)
                .errorText("当前网络不好，请重新加载")
                .build();
        mSimpleRefreshLayout.setHeaderView(new SimpleRefreshView(this));
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(this));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(this));
        // Both callbacks use the same three-way choice as initData. refresh=true reloads from the
        // start, and false asks for the page that follows the last loaded item.
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {

            @Override
            public void onRefresh() {

                if (isFree) {
                    presenter.loadCourses(true);
                } else if (hasPrefecture) {
                    presenter.loadPrefectureCourses(true, prefectureId);
                } else {
                    presenter.loadSeriesCourses(true);
                }

            }

            @Override
            public void onLoadMore() {

                if (isFree) {
                    presenter.loadCourses(false);
                } else if (hasPrefecture) {
                    presenter.loadPrefectureCourses(false, prefectureId);
                } else {
                    presenter.loadSeriesCourses(false);
                }
            }
        });
        // The adapter depends only on hasPrefecture, not on isFree, so a free list without a
        // prefecture id is drawn by SeriesCourseAdapter.
        if (hasPrefecture) {
            adapter = new CourseListAdapter(this, presenter);
        } else {
            adapter = new SeriesCourseAdapter(this, presenter);
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The loading screen stays until the first response or error reaches showSuccess in the
        // presenter.
        statusLayout.showState(StateLayoutManager.ViewState.LOADING);
        if (isFree) {
            presenter.loadCourses(true);
        } else if (hasPrefecture) {
            presenter.loadPrefectureCourses(true, prefectureId);
        } else {
            presenter.loadSeriesCourses(true);
        }

    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void showEmpty() {
        statusLayout.showState(StateLayoutManager.ViewState.EMPTY);
    }

    @Override
    public void showError() {
        statusLayout.showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    public void showNoMore() {
        mSimpleRefreshLayout.showNoMore(true);
    }

    @Override
    public void showSuccess() {
        statusLayout.showState(StateLayoutManager.ViewState.SUCCESS);
        // Also ends any running pull-to-refresh animation. The presenter calls this on every
        // refresh result, including failures.
        mSimpleRefreshLayout.onRefreshComplete();
    }

    @Override
    public void finishLoadMore() {
        mSimpleRefreshLayout.onLoadMoreComplete();
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEventMainThread(EventEntity entity) {
        super.onEventMainThread(entity);
        // Each case patches the presenter's cached items in place instead of reloading the list.
        switch (entity.key) {
            case "course_add_shop": {
                // Shop add and remove events carry a Map whose course_id entry names the course;
                // is_join_shop becomes "1" on add and "0" on remove.
                Map map = (Map) entity.value;
                String courseId = (String) map.get("course_id");
                presenter.updateJoinShop(courseId, "1");
                break;
            }
            case "course_remove_shop": {
                Map map = (Map) entity.value;
                String courseId = (String) map.get("course_id");
                presenter.updateJoinShop(courseId, "0");
                break;
            }
            case "join_series": {
                // join_series carries the course id itself as the event value.
                String courseId = (String) entity.value;
                presenter.markBought(courseId);
                break;
            }
            case "wx_pay": {
                if ("wx_pay_success".equals(entity.value)) {
                    // Only the success value counts; the order number held by WXPayEntryActivity
                    // is then used as the course id to mark bought.
                    String courseId = WXPayEntryActivity.orderSn;
                    presenter.markBought(courseId);
                }
                break;
            }
            default:
                break;
        }
    }
}
