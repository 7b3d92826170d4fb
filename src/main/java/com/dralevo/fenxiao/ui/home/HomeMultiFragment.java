/*
 * Shows one classify's home feed in a multi-type list, driven by a HomePresenter and the
 * classify_id argument. initData shows the loading screen and asks the presenter for a full
 * refresh. Pull-to-refresh repeats that only when the network is available, and load-more runs
 * only when the presenter reports courses. The view callbacks switch the state layout and end the
 * refresh animations. App-wide events update shop and bought flags through the presenter.
 */
package com.dralevo.fenxiao.ui.home;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.home.adapter.HomeMultiAdapter;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.fenxiao.widgets.refresh.SimpleRefreshView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.Map;

public class HomeMultiFragment extends BaseFragment implements HomeMultiContract.HomeMultiView {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rl_parent)
    RelativeLayout mRlParent;
    @BindView(R.id.simple_refresh)
    SimpleRefreshLayout mSimpleRefreshLayout;

    private HomeMultiAdapter adapter;
    private StateLayoutManager statusLayout;
    private HomePresenter presenter;
    /**
     * Set from the classify_id argument in initData and passed to every load call.
     */
    private String classifyId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_multi;
    }

    @Override
    protected BasePresenter createPresenter() {
        return presenter = new HomePresenter(this);
    }

    @Override
    protected void initViews() {
        statusLayout = new StateLayoutManager.StateLayoutBuilder(mRlParent)
                .withLoadingView()
                .emptyImage(R.mipmap.icon_empty_no_data)
                .emptyText("冷风徐来，空空如也~", null)
                .errorImage(R.mipmap.icon_empty_no_net)
                .errorText("当前网络不好，请重新加载")
                .build();
        // Limits how many scrapped holders of each view type the pool keeps: types 0 to 2 keep
        // one, type 3 keeps four and type 4 keeps ten.
        RecyclerView.RecycledViewPool recycledViews = mRecyclerView.getRecycledViewPool();
        recycledViews.setMaxRecycledViews(0, 1);
        recycledViews.setMaxRecycledViews(1, 1);
        recycledViews.setMaxRecycledViews(2, 1);
        recycledViews.setMaxRecycledViews(3, 4);
        recycledViews.setMaxRecycledViews(4, 10);

        adapter = new HomeMultiAdapter(getActivity(), presenter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        mSimpleRefreshLayout.setHeaderView(new SimpleRefreshView(getActivity()));
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(getActivity()));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(getActivity()));
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network the request is skipped and only a short toast appears.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showShort(getActivity(), getString(R.string.network_unavailable));
                } else {
                    presenter.loadData(true, classifyId);
                }
            }

            @Override
            public void onLoadMore() {
                // Requests a course page only when presenter.hasCourses() returns true; otherwise
                // nothing is loaded.
                if (presenter.hasCourses()) {
                    presenter.loadCourses(false, classifyId);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // getArguments() must be non-null here, so the fragment has to be created with a bundle
        // holding classify_id.
        classifyId = getArguments().getString("classify_id");
        statusLayout.showState(StateLayoutManager.ViewState.LOADING);
        presenter.loadData(true, classifyId);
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
        // Also ends any running pull-to-refresh animation.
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
    public void onFailure(String msg) {
        // Shows the failure message as a short toast.
        ToastUtils.showShort(getActivity(), msg);
    }

    @Override
    public void onEventMainThread(EventEntity entity) {
        super.onEventMainThread(entity);
        // Matches CourseListActivity. Shop add and remove events carry a Map with course_id and
        // set is_join_shop to "1" or "0". join_series carries the id itself. A successful wx_pay
        // event marks WXPayEntryActivity.orderSn as bought.
        switch (entity.key) {
            case "course_add_shop": {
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
                String courseId = (String) entity.value;
                presenter.markBought(courseId);
                break;
            }
            case "wx_pay": {
                if ("wx_pay_success".equals(entity.value)) {
                    String courseId = WXPayEntryActivity.orderSn;
                    presenter.markBought(courseId);
                }
                break;
            }
            default:
                break;
        }
    }

    public void scrollToTop(){
        // Scrolling is skipped when the presenter reports no data.
        if (presenter.hasAnyData()){
            mRecyclerView.scrollToPosition(0);
        }
    }
}
