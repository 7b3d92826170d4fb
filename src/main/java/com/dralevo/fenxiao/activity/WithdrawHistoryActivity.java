/*
 * Lists the user's withdrawal records, twenty per page. initData sends the first request with key
 * 0, and the scroll listener asks for the next page once the list nears its end, keyed by the last
 * record's position. onSuccess and onFailure replace or append records according to the refreshing
 * and loadingMore flags and set noMore when a page is short, empty or failed. Both then call
 * updateEmptyView, which shows an offline, server-error or no-data placeholder when nothing is
 * listed.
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
import com.dralevo.fenxiao.adapter.WithdrawHistoryAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.WithdrawHistoryEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;

public class WithdrawHistoryActivity extends BaseActivity {
    ListView listView;
    WithdrawHistoryActivity activity;
    WithdrawHistoryAdapter adapter;
    /**
     * Rows shown by the adapter; null before the first reply and after an empty or failed refresh.
     */
    List<WithdrawHistoryEntity.WithdrawHistoryBean> records;
    /**
     * Set once a load-more page comes back short, empty or failed; nothing here resets it, so
     * paging stops for the rest of the screen's life.
     */
    private boolean noMore;
    private boolean scrolling;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Result of the previous near-end check, kept so that a request is sent only when the list
     * first enters the near-end zone.
     */
    private boolean requireLoadMore;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            scrolling = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrolling) {
                // Near the end means at least 20 rows and the last visible row within five of the
                // end: with 40 rows, first 30 and 6 visible, 36 >= 35 holds.
                boolean needLoadMore = totalItemCount >= 20 && firstVisibleItem + visibleItemCount >= totalItemCount - 5;
                // 已处于需要加载更多的状态时不重复检查
                if (!requireLoadMore || !needLoadMore) {
                    LogUtils.log("scrollStateChanged:" + scrolling + ",requireLoadMore:" + needLoadMore + ",refreshIng:" + refreshing + ",loadMoreIng:" + loadingMore + ",noMore:" + noMore);
                    // No request is sent while a refresh or another page is in flight, or while
                    // offline.
                    if (scrolling && needLoadMore && !refreshing && !loadingMore && NetworkUtil.isNetworkAvailable()) {
                        LogUtils.log("noMore:" + noMore);
                        if (!noMore) {
                            // 列表结尾
                            loadingMore = true;
                            LogUtils.log("加载更多");
                            // The last record's position is sent as the paging key, with a page
                            // size of 20.
                            long lastId = records.get(records.size() - 1).position;
                            ApiProvider.getDistributerApi().getWithdrawHistory(activity, lastId, 20);
                        }
                    }
                    requireLoadMore = needLoadMore;
                }
            }
        }
    };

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

        titleBar.setTitleText("提现记录");
        adapter = new WithdrawHistoryAdapter(this, null);
        listView.setAdapter(adapter);
        // refreshing marks this first request, so its reply replaces the list instead of being
        // appended.
        refreshing = true;
        ApiProvider.getDistributerApi().getWithdrawHistory(this, 0L, 20);
    }

    @Override
    protected void initListeners() {
        listView.setOnScrollListener(scrollListener);
    }

    @Override
    public void onSuccess(int requestCode, String requestUrl, Object object) {
        super.onSuccess(requestCode, requestUrl, object);

        if (null != object) {
            WithdrawHistoryEntity entity = (WithdrawHistoryEntity) object;
            if (entity.isSuccess()) {
                List<WithdrawHistoryEntity.WithdrawHistoryBean> tmpDataList = entity.res_data.withdraw_info_list;
                if (tmpDataList == null || tmpDataList.size() <= 0) {
                    // An empty refresh clears the list and scrolls to the top; an empty page while
                    // loading more only stops paging.
                    if (refreshing) {
                        records = null;
                        listView.setSelection(0);
                    } else if (loadingMore) {
                        noMore = true;
                    }
                } else {
                    if (refreshing) {
                        records = tmpDataList;
                    } else if (loadingMore) {
                        records.addAll(tmpDataList);
                    }
                    // A page shorter than 20 is taken as the last; for example, 13 rows arriving
                    // sets noMore.
                    if (tmpDataList.size() < 20) {
                        noMore = true;
                    }
                }
            } else {
                if (refreshing) {
                    records = null;
                } else if (loadingMore) {
                    noMore = true;
                }
                // fullScreen records whether the server reported an error, and updateEmptyView
                // turns that into the server-error placeholder.
                fullScreen = entity.isServerError();
            }
            adapter.setItems(records);
        }
        // This runs even for a null reply, and both flags are cleared after every reply so the
        // scroll listener can request again.
        updateEmptyView();
        refreshing = false;
        loadingMore = false;
    }

    @Override
    public void onFailure(int requestCode, String failure) {
        super.onFailure(requestCode, failure);
        refreshing = false;
        loadingMore = false;
        // A failed request leaves records as they were, and the server-error placeholder shows if
        // nothing is listed and the network is up.
        fullScreen = true;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The placeholder appears only when no records are listed, and the offline state takes
        // precedence over the server-error and no-data states.
        if (ListUtils.isEmpty(records)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (fullScreen) {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyDescribe.setText("服务器出错，正在修复...");
                } else {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyDescribe.setText("暂无提现记录");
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
