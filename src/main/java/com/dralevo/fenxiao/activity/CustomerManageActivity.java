/*
 * Shows a paged list of customers under a header that holds the customer total, and fades the
 * title bar in as the header scrolls away. initData sends the first request with this activity as
 * callback. onSuccess (request 207) sets the total, fills customerList and builds the adapter.
 * onScroll drives the title bar style and, near the end of the list, requests the next page
 * through an inline callback that appends to the same customerList. The shared isLoading flag
 * allows one request at a time, and hasMore stops paging once a short or empty page arrives.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CustomStatisticsAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CustomStatisticsEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CustomerManageActivity extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private RelativeLayout coverLayout;
    private View headerView;
    private TextView totalSalesView;
    /**
     * Latest list received by the first-page handler; it is only copied into customerList.
     */
    private List<CustomStatisticsEntity.CustomBean> customers;
    private CustomStatisticsAdapter adapter;
    private View footerView;
    /**
     * Cleared once a later page returns fewer than 10 items or none, and never set back to true,
     * so paging stops for the life of this screen.
     */
    private boolean hasMore = true;
    /**
     * Set by the first scroll state change and never reset, so onScroll ignores the calls the list
     * makes before the first state change.
     */
    private boolean isScrolling;
    private StateLayoutManager loadingLayout;
    /**
     * Last style applied by updateTitleBarStyle; it starts false, so the call with true in
     * initData actually applies the white style.
     */
    private boolean isWhiteStyle;

    /**
     * True from sending a request until its success or failure callback runs; it blocks a second
     * load-more while one is pending.
     */
    private boolean isLoading;
    /**
     * Every customer loaded so far. The adapter is given this same list, so appending and then
     * calling notifyDataSetChanged shows new pages.
     */
    private List<CustomStatisticsEntity.CustomBean> customerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //声明不用默认的状态栏变色
        statusBarDisabled = true;
        //设置状态栏的颜色
        DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.custom_bar));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; results arrive through the ApiCallback methods this activity overrides.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manager;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleText("客户管理");
        listView = (ListView) findViewById(R.id.lv_sales_record);
        //添加header
        headerView = LayoutInflater.from(this).inflate(R.layout.head_customer_manager, null);
        coverLayout = (RelativeLayout) headerView.findViewById(R.id.rl_cover);
        // The header is row 0 of the list, so positions in onItemClick are offset by one, and
        // firstVisibleItem == 0 means the header is still on screen.
        listView.addHeaderView(headerView);
        totalSalesView = (TextView) headerView.findViewById(R.id.tv_total_sales);
        //添加footer
        footerView = LayoutInflater.from(this).inflate(R.layout.lv_emptylayout, null);
        customerList = new ArrayList<>();
        loadingLayout = new StateLayoutManager.StateLayoutBuilder(this).setTitleBar(titleBar).build();
    }

    @Override
    protected void initData() {
        //初始化白色
        updateTitleBarStyle(true);
        //设置透明
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        // The background view starts fully transparent (alpha 0); onScroll raises its alpha as the
        // header scrolls under the title bar.
        titleBar.getBgView().setBackgroundColor(Color.WHITE);
        titleBar.getBgView().setAlpha(0);
        //发送请求
        showWaitDialog();
        isLoading = true;
        // First page: size "10" and a null cursor. Later pages pass the position of the last
        // loaded customer instead.
        ApiProvider.getMiscApi().getCustomStatistics(this, String.valueOf(10), null);
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * 跳转到详情页面
     */
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // Header rows are subtracted so realPosition indexes customerList. With one header,
        // tapping list position 3 opens customerList.get(2), and tapping the header gives -1,
        // which is ignored.
        int headerViewsCount = listView.getHeaderViewsCount();
        final int realPosition = position - headerViewsCount;
        if (customerList == null || customerList.size() <= 0) {
            return;
        }
        if (realPosition >= 0) {
            Intent intent = new Intent();
            intent.setClass(this, CustomBuyRecoderActivity.class);
            intent.putExtra("shop_customer_id", customerList.get(realPosition).shop_customer_id);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(int requestId, String result, Object request) {
        super.onSuccess(requestId, result, request);
        onSuccess();
        isLoading = false;

        // Only request id 207 is handled; any other id only clears isLoading.
        switch (requestId) {

            case 207:

                CustomStatisticsEntity customStasticEntity = (CustomStatisticsEntity) request;
                if (customStasticEntity.isSuccess()) {
                    CustomStatisticsEntity.CustomStatisticsBean res_data = customStasticEntity.res_data;
                    if (res_data != null) {

                        if (!StringUtils.isEmpty(res_data.customer_num_total)) {
                            totalSalesView.setText(res_data.customer_num_total);
                        } else {
                            totalSalesView.setText("0");
                        }

                        // The page is appended rather than assigned, so customerList stays the
                        // same list object that every adapter is built on.
                        customers = res_data.customer_info_list;
                        if (customers != null) {
                            customerList.addAll(customers);
                        }
                        // A new adapter is built on each 207 response, while later pages reuse
                        // this adapter through notifyDataSetChanged.
                        adapter = new CustomStatisticsAdapter(this, customerList);
                        listView.setAdapter(adapter);
                    }
                } else {
                    ToastUtils.showShort(this, customStasticEntity.msg);
                    // A failed response gets an adapter with no data. customerList then stays
                    // empty, so the check below attaches the footer.
                    adapter = new CustomStatisticsAdapter(this, null);
                    listView.setAdapter(adapter);
                }
                // The footer shows only while nothing has loaded; once customers exist it is
                // removed if present.
                if (customerList != null && customerList.size() > 0) {
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(footerView);
                    }
                } else {
                    listView.addFooterView(footerView, null, true);
                    listView.setFooterDividersEnabled(false);
                }
                break;
        }

    }

    @Override
    public void onFailure(int requestId, String error) {
        super.onFailure(requestId, error);
        onSuccess();
        isLoading = false;
        // Switching to the non-white style forces the title bar background to full opacity before
        // the error state is shown.
        updateTitleBarStyle(false);
        loadingLayout.showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change counts, including a return to idle.
        this.isScrolling = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (isScrolling) {
            int titleHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            //处理类似ios的上啦变透明效果
            if (firstVisibleItem == 0) {
                //列表上部分
                int maxTop = coverLayout.getHeight() - titleHeight;
                // maxTop is how far the header can scroll before the bottom of the cover reaches
                // the title bar's height.
                int curTop = Math.abs(headerView.getTop());
                if (curTop < maxTop) {
                    updateTitleBarStyle(true);
                    // Example: a 600px cover and a 150px title bar give maxTop 450. A header top
                    // of -225 gives curTop 225 and alpha 0.5. At curTop 0 the alpha is 0 and the
                    // status bar goes back to custom_bar.
                    float alpha = curTop * 1.0f / maxTop;
                    titleBar.getBgView().setAlpha(alpha);
                    DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
                    if (alpha == 0.0f) {
                        DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.custom_bar));
                    }
                } else {
                    // Beyond maxTop, or when a row below the header is first, the bar takes the
                    // opaque non-white style.
                    updateTitleBarStyle(false);
                }
            } else {
                //列表下部分
                updateTitleBarStyle(false);
            }

            //加载更多
            final boolean need2Load = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount) > totalItemCount - 5 && hasMore && !isLoading;
            // Loads when at least 10 rows exist (header and any footer included) and the last
            // visible row is within the final 5. Example: 11 rows with rows 3 to 7 visible gives 8
            // > 6 and a request, unless one is pending or hasMore is false.
            if (need2Load) {
                String lastPosition = null;
                if (customerList.size() > 0) {
                    // The cursor for the next page is the position field of the last loaded
                    // customer, or null if none has loaded.
                    lastPosition = customerList.get(customerList.size() - 1).position;
                }
                //发送请求
                isLoading = true;
                // This inline callback bypasses the activity's onSuccess and onFailure, so later
                // pages never change the header total, the footer or the state layout.
                ApiProvider.getMiscApi().getCustomStatistics(new ApiCallback() {

                    @Override
                    public void onSuccess(int requestId, String result, Object request) {
                        isLoading = false;
                        CustomStatisticsEntity customStasticEntity = (CustomStatisticsEntity) request;
                        if (customStasticEntity.isSuccess()) {
                            CustomStatisticsEntity.CustomStatisticsBean res_data = customStasticEntity.res_data;
                            if (res_data != null) {
                                List<CustomStatisticsEntity.CustomBean> customer_info_list = res_data.customer_info_list;
                                if (customer_info_list != null && customer_info_list.size() > 0) {
                                    // A full page of 10 means more may follow; a shorter page ends
                                    // paging.
                                    if (customer_info_list.size() >= 10) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    customerList.addAll(customer_info_list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    hasMore = false;
                                    LogUtils.log("没有更多数据了");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int requestId, String error) {
                        isLoading = false;
                        // isLoading is cleared and hasMore is kept, so the next qualifying scroll
                        // retries with the same cursor.
                        ToastUtils.showShortRes(CustomerManageActivity.this, R.string.loading_error);
                    }
                }, String.valueOf(10), lastPosition);

            }

        }
    }

    /**
     * Restyles the bar only when the requested style differs from isWhiteStyle, so calling it on
     * every scroll event is cheap. The white style leaves the background alpha to the caller; the
     * non-white style forces alpha 1 and a black status bar.
     */
    private void updateTitleBarStyle(boolean whiteStyle) {
        if (isWhiteStyle != whiteStyle) {
            isWhiteStyle = whiteStyle;
            if (whiteStyle) {
                titleBar.setWhiteStyle(true);
            } else {
                titleBar.getBgView().setAlpha(1f);
                titleBar.setWhiteStyle(false);
                //设置状态栏的颜色
                DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
            }
        }
    }
}
