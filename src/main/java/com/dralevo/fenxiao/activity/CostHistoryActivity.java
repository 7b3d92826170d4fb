/*
 * Shows a paged cost history list fetched through the user API. initData requests the first 10
 * records; the scroll listener requests 20 more, starting after the last loaded record's position,
 * once the user has scrolled near the end. The refreshing and loadingMore flags record which
 * request is in flight, so onSuccess knows whether to replace or append, and both are cleared
 * after every response or failure. noMore stops paging once a page comes back short, empty or
 * unsuccessful. updateEmptyView then picks the empty-state icon and text.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CostHistoryAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CostHistoryEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;

public class CostHistoryActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous scroll listener can pass it as the request callback,
     * since `this` inside the listener is the listener.
     */
    CostHistoryActivity activity;
    ListView listView;
    CostHistoryAdapter adapter;

    /**
     * Null until the first page arrives, and set back to null when a refresh returns no rows or an
     * unsuccessful entity; load-more appends to this same list.
     */
    List<CostHistoryEntity.CostHistoryBean> records;

    /**
     * refreshing is set only by initData and loadingMore only by the scroll listener; no load-more
     * starts while either is set.
     */
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * Once set, nothing in this class clears it, so paging stops for the life of the activity.
     */
    private boolean noMore;

    /**
     * Stays false until the first scroll-state change, so onScroll does nothing before the user
     * has actually scrolled.
     */
    private boolean scrolled;
    /**
     * Previous near-end result, so repeated onScroll calls while staying near the end start at
     * most one request; it resets when the list moves away from the end.
     */
    private boolean lastRequireLoadMore;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    protected void initData() {
        activity = this;
        titleBar.setTitleText("消费记录");

        // Starts with no items; each response passes the current records to setItems.
        adapter = new CostHistoryAdapter(this, null);
        listView.setAdapter(adapter);

        refreshing = true;
        showWaitDialog();
        // The first page asks from position 0 with size 10, the size onSuccess compares against
        // while refreshing.
        ApiProvider.getUserApi().getCostHistory(activity, 0L, 10);
    }

    @Override
    protected void initListeners() {
        listView.setOnScrollListener(scrollListener);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolled = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (!scrolled) {
                return;
            }
            // Near the end means at least 10 rows and the last visible row within 5 of the end.
            // For example, 20 rows with 12 visible from row 4 gives 16 >= 15, so this is true.
            boolean requireLoadMore = totalItemCount >= 10 && firstVisibleItem + visibleItemCount >= totalItemCount - 5;//需要加载更多
            if (lastRequireLoadMore && requireLoadMore) {//上次已判断需要加载更多, 不重复处理
                return;
            }

            LogUtils.log("scrollStateChanged:" + scrolled + ",requireLoadMore:" + requireLoadMore + ",refreshIng:" + refreshing + ",loadMoreIng:" + loadingMore + ",noMore:" + noMore);
            if (scrolled && requireLoadMore && !refreshing && !loadingMore && NetworkUtil.isNetworkAvailable()) {//未在刷新或加载中且网络可用
                LogUtils.log("noMore:" + noMore);
                if (!noMore) {
                    loadingMore = true;
                    LogUtils.log("加载更多");
                    // The next page starts after the last loaded record's position and asks for 20
                    // rows.
                    long position = records.get(records.size() - 1).position;
                    ApiProvider.getUserApi().getCostHistory(activity, position, 20);
                }
            }
            // Stored even when no request was made, so the duplicate check above compares against
            // the latest scroll event.
            lastRequireLoadMore = requireLoadMore;
        }
    };


    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);
        onSuccess();
        if (data != null) {
            CostHistoryEntity entity = (CostHistoryEntity) data;
            if (entity.isSuccess()) {
                List<CostHistoryEntity.CostHistoryBean> cost_info_list = entity.res_data.cost_info_list;

                if (cost_info_list != null && cost_info_list.size() > 0) {
                    // A refresh replaces the list with the new page; a load-more appends to it.
                    if (refreshing) {
                        records = cost_info_list;
                    } else if (loadingMore) {
                        records.addAll(cost_info_list);
                    }

                    // A page shorter than the requested size means there are no further pages.
                    if (cost_info_list.size() < (refreshing ? 10 : 20)) {
                        noMore = true;
                    }
                } else {
                    // An empty refresh clears the list and scrolls to the top; an empty load-more
                    // only marks the end.
                    if (refreshing) {
                        records = null;
                        listView.setSelection(0);
                    } else if (loadingMore) {
                        noMore = true;
                    }
                }
            } else {
                if (refreshing) {
                    records = null;
                } else if (loadingMore) {
                    noMore = true;
                }
            }

            // Read by updateEmptyView to choose the server-error message over the no-data message.
            fullScreen = entity.isServerError();

            adapter.setItems(records);
        }

        // Runs even when data is null, and before the flags are cleared.
        updateEmptyView();
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        onSuccess();
        refreshing = false;
        loadingMore = false;
        // With the network up, a failed request then shows the server-error empty state.
        fullScreen = true;
        updateEmptyView();
    }

    /**
     * The empty layout shows only when records is null or empty. No network takes precedence, then
     * the server-error flag, then the plain no-data text.
     */
    private void updateEmptyView() {
        if (ListUtils.isEmpty(records)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (fullScreen) {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyDescribe.setText("服务器出错，正在修复...");
                } else {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyDescribe.setText("暂无消费记录");
                }
            } else {
                emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
                emptyDescribe.setText("当前网络不好，请重新加载");
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
