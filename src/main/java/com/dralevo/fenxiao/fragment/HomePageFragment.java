/*
 * Shows one category's course list in a pull-to-refresh RecyclerView, loaded ten at a time. A
 * refresh asks for the first page with cursor "0", and load-more sends the last shown course_id as
 * the cursor. onSuccess then replaces or appends the returned page, depending on which of the
 * refreshing or loadingMore flags is set. onResume reloads the list when it is stale, and bus
 * events update the shop and bought flags of items already loaded.
 */
package com.dralevo.fenxiao.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.HomeCourseRecyclerAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.fenxiao.widgets.refresh.SimpleRefreshView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomePageFragment extends BaseFragment {

    /**
     * Read from the "classify_id" argument in initViews and sent with every list request; the
     * value "0" also turns on the adapter's boolean option.
     */
    String classifyId;
    SimpleRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private HomeCourseRecyclerAdapter adapter;
    /**
     * Wall-clock milliseconds when the last refresh request was sent; it stays 0 until the first
     * refresh, so the first onResume sees a huge elapsed time and loads.
     */
    long lastRefreshTime;
    private boolean noMore;
    /**
     * Set while a first-page request is pending; refreshData ignores calls while it is true, and
     * onSuccess uses it to replace rather than append.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned after initData.
     */
    List<CourseBean> courseList;
    HomePageFragment selfFragment;

    @Override
    protected void initData() {

        selfFragment = this;
        courseList = new ArrayList<CourseBean>();
        LinearLayoutManager verticalManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(verticalManager);
        // Needs recyclerView and classifyId, which initViews sets.
        adapter = new HomeCourseRecyclerAdapter(getActivity(), courseList, "0".equals(classifyId));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {

            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // The last item's course_id is sent as the cursor for the next page of 10. With
                // no items there is no cursor, so the first page is loaded instead.
                if (courseList.isEmpty()) {
                    refreshData();
                    return;
                }
                // Cursor for the next page: the id of the last loaded course.
                String lastCourseId = courseList.get(courseList.size() - 1).course_id;
                // Tells onSuccess to append the incoming page instead of replacing the list.
                loadingMore = true;
                LogUtils.log("加载更多...");
                ApiProvider.getCourseApi().getCourseList(selfFragment, 0, lastCourseId, 10, classifyId);
            }

        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    public void scrollToTop() {
        if (courseList.size() > 0)
            recyclerView.scrollToPosition(0);
    }


    @Override
    public void onResume() {
        super.onResume();
        // abs keeps a clock set backwards from blocking refreshes. Example: 6 minutes since the
        // last refresh reloads the list; 45 seconds reloads only if the list is empty; 20 seconds
        // never reloads.
        long elapsed = Math.abs(System.currentTimeMillis() - lastRefreshTime);
        if (elapsed > 5 * 60 * 1000L
                || (elapsed > 30 * 1000L && ListUtils.isEmpty(courseList))) {
            refreshData();
        }
        // Redraws every resume so that flags changed by events while paused, such as is_bought,
        // become visible.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void initViews() {
        classifyId = getArguments().getString("classify_id");
        refreshLayout = (SimpleRefreshLayout) findView(rootView, R.id.srl_refresh);
        refreshLayout.setHeaderView(new SimpleRefreshView(getContext()));
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        recyclerView = (RecyclerView) findView(rootView, R.id.recycler_fragment);

    }

    /**
     * Starts a first-page load unless one is already pending, and clears the end-of-list and error
     * state.
     */
    private void refreshData() {
        if(!refreshing){
            refreshing = true;
            loadingMore = false;
            noMore = false;
            // userVisible is reset so the empty view shows "no data" unless the coming response
            // reports a server error or a failure.
            userVisible = false;
            if(lastRefreshTime == 0){
            }
            // Stamped when the request is sent, not when it completes.
            lastRefreshTime = System.currentTimeMillis();
            ApiProvider.getCourseApi().getCourseList(HomePageFragment.this, 0, String.valueOf(0), 10, classifyId);
        }
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        // Ends the refresh or load indicator for every request code, not only for the list
        // request.
        refreshLayout.onRefreshComplete();
        if (101 == requestCode) {
            if(data != null){
                CourseEntity entity = (CourseEntity) data;
                if(entity.isSuccess()){
                    List<CourseBean> list = entity.res_data.course_info_list;
                    if (list != null && list.size() > 0) {
                        // refreshing is checked first, so if both flags are set the page replaces
                        // the list.
                        if (refreshing) {
                            courseList.clear();
                            courseList.addAll(list);
                        } else if (loadingMore) {
                            courseList.addAll(list);
                        }
                        // A short page ends paging: 7 items < 10 sets noMore, while exactly 10
                        // leaves more to load.
                        if (list.size() < 10) {
                            noMore = true;
                        }
                    } else {
                        // An empty page marks the end, for a refresh as for a load-more. An empty
                        // refresh keeps the current list.
                        if (refreshing || loadingMore) {
                            noMore = true;
                        }
                    }
                }else{
                    if (!refreshing && loadingMore) {
                        noMore = true;
                    }
                    // Chooses the server-error or no-data look of the empty view.
                    userVisible = entity.isServerError();
                }
            }
            // Both flags are cleared even when data was null, so the next pull or load can start.
            refreshing = false;
            loadingMore = false;
            refreshLayout.showNoMore(noMore);

            adapter.notifyDataSetChanged();
        }
        // Runs for every request code, so the empty view follows the list after any response.
        updateEmptyView();
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        // Any failure makes the empty view show the server-error message when the network is up.
        userVisible = true;

        refreshLayout.onRefreshComplete();
        if (101 == requestCode) {
            refreshing = false;
            loadingMore = false;
            // Stops further load-more after a failed request until the next refresh resets noMore.
            refreshLayout.showNoMore(true);
            adapter.notifyDataSetChanged();
        }
        updateEmptyView();
    }

    /**
     * With an empty list there are three looks: no network, then server error when userVisible is
     * true, otherwise no data. A non-empty list hides the empty layout.
     */
    private void updateEmptyView() {
        LogUtils.log("getHeight:" + recyclerView.getHeight() + ",getTop:" + recyclerView.getTop()
                + "srl_refresh getHeight:" + refreshLayout.getHeight() + ",getTop:" + refreshLayout.getTop());
        if(ListUtils.isEmpty(courseList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (userVisible) {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyDescribe.setText("服务器出错，正在修复...");
                } else {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyDescribe.setText("冷风徐来，空空如也~");
                }
            } else {
                emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
                emptyDescribe.setText("当前网络不好，请重新加载");
            }
        }else{
            LogUtils.log("ll_empty.setVisibility(View.GONE)");
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        super.onEventMainThread(event);
        switch (event.key) {
            case "course_add_shop":
                // event.value is cast to a Map holding the "course_id" string, and every matching
                // item is marked as joined with "1".
                String addCourseId = (String) ((Map) event.value).get("course_id");
                if(!ListUtils.isEmpty(courseList)){
                    for (CourseBean courseBean : courseList) {
                        if (addCourseId.equals(courseBean.course_id)) {
                            courseBean.is_join_shop = "1";
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case "course_remove_shop":
                String courseId = (String) ((Map) event.value).get("course_id");
                if(!ListUtils.isEmpty(courseList)) {
                    for (CourseBean courseBean : courseList) {
                        if (courseId.equals(courseBean.course_id)) {
                            // "0" marks the course as removed from the shop.
                            courseBean.is_join_shop = "0";
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case "net_change":
                // Retries only when nothing is loaded, the network is back and the fragment's view
                // exists.
                if (ListUtils.isEmpty(courseList) && NetworkUtil.isNetworkAvailable() && getView() != null) {
                    refreshData();
                }
                break;
            case "join_series":
                String seriesId = (String) event.value;
                markCourseBought(seriesId);
                break;
            case "wx_pay":
                if ("wx_pay_success".equals(event.value)) {
                    // The stored order number is matched against course ids.
                    markCourseBought(WXPayEntryActivity.orderSn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets is_bought to "1" on every item whose course_id equals the id; the change is drawn at
     * the adapter's next notifyDataSetChanged, such as the one in onResume.
     */
    void markCourseBought(String seriesId) {
        if (courseList != null && courseList.size() > 0) {
            for (CourseBean courseBean : courseList) {
                if (seriesId.equals(courseBean.course_id)) {
                    courseBean.is_bought = "1";
                }
            }
        }
    }

}
