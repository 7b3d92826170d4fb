/*
 * Lists column courses in pages of 10, fetched through ApiProvider's course API with this activity
 * as the callback. The first request starts at 0 with the loading footer removed. The scroll
 * listener asks for more near the bottom, starting after the last course's position value.
 * onSuccess merges each batch according to whether a refresh or a load-more is in progress and
 * sets noMore on a short or empty batch. Both onSuccess and onFailure end in updateEmptyView,
 * which picks an empty state when nothing is listed.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.ShopCourseAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;

public class ColumnCourseListActivity extends BaseActivity {

    ListView courseListView;

    List<CourseBean> courseList;
    ShopCourseAdapter adapter;

    ColumnCourseListActivity activity;
    View footerView;
    /**
     * Paging flags shared by the scroll listener and the callbacks: refreshing and loadingMore
     * mark the request in flight, and noMore stops further loads once set and is never cleared
     * here.
     */
    private boolean noMore;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * userScrolling becomes true on the first scroll state change and stays true, so onScroll
     * calls from layout alone never start a load.
     */
    private boolean userScrolling;
    /**
     * Result of the previous onScroll check, used to fire a load only when the list first enters
     * the bottom zone.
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
        courseListView = (ListView) findView(R.id.listview);

        footerView = getLayoutInflater().inflate(R.layout.footer_home, null);
        TextView footerText = (TextView) footerView.findViewById(R.id.tv_footer_content);
        footerText.setText("正在加载...");
        courseListView.addFooterView(footerView);

        courseListView.setDividerHeight(0);
    }

    @Override
    protected void initData() {
        activity = this;
        adapter = new ShopCourseAdapter(this, null, 2);
        courseListView.setAdapter(adapter);

        refreshing = true;

        titleBar.setTitleText("专栏课程");

        showWaitDialog();
        // The footer is removed for the first page and re-added only when a load-more starts.
        courseListView.removeFooterView(footerView);
        ApiProvider.getCourseApi().getCourseColumnList(this, 0L, 10);
    }

    @Override
    protected void initListeners() {
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Object object = parent.getAdapter().getItem(position);
                if (object instanceof CourseBean) {
                    CourseBean mProfitEntity = (CourseBean) object;
                }
            }
        });
        courseListView.setOnScrollListener(scrollListener);
    }


    @Override
    public void onSuccess(int reqCode, String reqId, Object object) {
        super.onSuccess(reqCode, reqId, object);
        onSuccess();

        switch (reqCode) {
            // Only this request code is handled; any other code just refreshes the empty view.
            case 111: {
                if (object != null) {
                    CourseEntity entity = (CourseEntity) object;
                    if (entity.isSuccess()) {
                        List<CourseBean> list = entity.res_data.course_info_list;
                        if (list != null && list.size() > 0) {
                            // A refresh replaces the list and a load-more appends to it; with
                            // neither flag set, the batch is dropped.
                            if (refreshing) {
                                courseList = list;
                            } else if (loadingMore) {
                                courseList.addAll(list);
                            }

                            // With a page size of 10, a batch of 7 means the end was reached, so
                            // no further request is made.
                            if (list.size() < 10) { // 不够数量，肯定是到底部了
                                noMore = true;
                            }
                        } else {
                            // An empty refresh clears the list and jumps to the top, while an
                            // empty load-more only marks the end.
                            if (refreshing) {
                                courseList = null;
                                courseListView.setSelection(0);
                            } else if (loadingMore) {
                                noMore = true;
                            }
                        }
                    } else {
                        if (refreshing) {
                            courseList = null;
                        } else if (loadingMore) {
                            noMore = true;
                        }

                        // A failed entity records whether the server reported an error, which
                        // updateEmptyView uses to choose the server-error state.
                        fullScreen = entity.isServerError();
                    }
                    adapter.setItems(courseList);
                }

                // Both flags are cleared even when object is null, so scrolling can request again.
                refreshing = false;
                loadingMore = false;

                // Removing the footer once noMore is set hides the loading text for good, since
                // load-more is the only place that re-adds it.
                if (noMore) {
                    courseListView.removeFooterView(footerView);
                }

                break;
            }
        }

        updateEmptyView();
    }

    @Override
    public void onFailure(int code, String msg) {
        super.onFailure(code, msg);

        onSuccess();

        refreshing = false;
        loadingMore = false;

        fullScreen = true;

        updateEmptyView();
    }

    @Override
    public void onEventMainThread(EventEntity event) {

    }

    /**
     * Chooses among three empty states when the list is empty: no network is checked first, then
     * fullScreen selects the server-error state, and otherwise the no-data state is shown; a
     * non-empty list hides the empty layout.
     */
    private void updateEmptyView() {
        if (ListUtils.isEmpty(courseList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (fullScreen) {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyDescribe.setText("服务器出错，正在修复...");
                } else {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyDescribe.setText("冷风徐来，空空如也～");
                }
            } else {
                emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
                emptyDescribe.setText("当前网络不好，请重新加载");
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView
            .OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            userScrolling = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (userScrolling) {
                boolean requireLoadMore = false;

                // Bottom zone: at least 10 rows and the last visible row within two of the end,
                // e.g. 10 rows with 5 visible from row 4 gives 9, which is at least 8.
                if (totalItemCount >= 10 && (firstVisibleItem + visibleItemCount >= totalItemCount - 2)) {
                    requireLoadMore = true;
                }

                // While the list stays in the zone, this returns before lastRequireLoadMore is
                // updated, so a load only fires on entering the zone.
                if (lastRequireLoadMore && requireLoadMore) {
                    return;
                }

                LogUtils.log("scrollStateChanged:" + userScrolling
                        + "," + "requireLoadMore:" + requireLoadMore + ","
                        + "refreshIng:" + refreshing + "," + "loadMoreIng:" + loadingMore
                        + "," + "noMore:" + noMore);
                if (userScrolling && requireLoadMore && !refreshing && !loadingMore && NetworkUtil
                        .isNetworkAvailable() && !noMore) {
                    loadingMore = true;
                    LogUtils.log("加载更多");
                    if (courseListView.getFooterViewsCount() == 0) {
                        courseListView.addFooterView(footerView);
                    }
                    // The next request starts from the position field of the last loaded course
                    // rather than from a row count.
                    long lastIndex = courseList.get(courseList.size() - 1).position;
                    ApiProvider.getCourseApi().getCourseColumnList(activity, lastIndex, 10);
                }

                lastRequireLoadMore = requireLoadMore;
            }
        }
    };
}
