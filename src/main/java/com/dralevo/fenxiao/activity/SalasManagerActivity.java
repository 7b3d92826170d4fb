/*
 * Sales management screen: a ListView whose header shows totals over a cover image, followed by
 * paged sales records. initData sends the first page request (ten per page). onSuccess fills the
 * header, builds the adapter and toggles an empty footer. After that, the scroll listener fades
 * the title bar in over the cover and fetches further pages through its own callback, using the
 * last record's position as the cursor. The loading, hasMore and scrolled flags are shared by
 * these paths: they keep one request in flight and stop paging once a page comes back short.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.SalasRecordAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.SalasStatisticsEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class SalasManagerActivity extends BaseActivity {
    private ListView listView;
    private View headerView;
    private View emptyView;
    private TextView totalSalesText;
    private TextView crossIncomeText;
    private TextView onlineSalesText;
    private TextView accumulatedIncomeText;
    private RelativeLayout coverLayout;
    private TextView courseTotalText;
    private SalasRecordAdapter adapter;
    private StateLayoutManager stateLayoutManager;
    /**
     * Current title style. It starts false, so the first updateTitleStyle(true) in initData takes
     * effect.
     */
    private boolean whiteStyle;

    /**
     * Set false when a later page returns fewer than ten records or none; the first-page handler
     * never changes it.
     */
    private boolean hasMore = true;
    /**
     * True while a request is in flight; the scroll listener will not start another page until it
     * is cleared.
     */
    private boolean loading;
    /**
     * Becomes true on the first scroll-state change. Until then, onScroll calls that come from
     * layout passes skip both the fade and paging.
     */
    private boolean scrolled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate runs, so the flag is already in place during
        // base-class setup and the status bar starts in the cover's color.
        statusBarDisabled = true;
        DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.sala_bar));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_manager;
    }

    /**
     * Backing list shared by the adapter and both load paths. Later pages are appended to it, and
     * the first-page adapter wraps this same list.
     */
    private List<SalasStatisticsEntity.SalasRecordBean> salesRecords;

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleText("销售管理");
        listView = (ListView) findViewById(R.id.lv_sales_record);
        headerView = LayoutInflater.from(this).inflate(R.layout.hearder_shop_manager, null);
        // The header is added before any adapter is set, the order ListView requires on older
        // platform versions.
        listView.addHeaderView(headerView);
        totalSalesText = (TextView) headerView.findViewById(R.id.tv_total_sales);
        onlineSalesText = (TextView) headerView.findViewById(R.id.tv_online_sales);
        courseTotalText = (TextView) headerView.findViewById(R.id.tv_course_total);
        accumulatedIncomeText = (TextView) headerView.findViewById(R.id.tv_accumulated_income);
        crossIncomeText = (TextView) headerView.findViewById(R.id.tv_cross_income);
        coverLayout = (RelativeLayout) headerView.findViewById(R.id.rl_cover);

        // Inflated once, then added or removed as a footer depending on whether any records are
        // loaded.
        emptyView = LayoutInflater.from(this).inflate(R.layout.lv_emptylayout, null);

        salesRecords = new ArrayList<>();
        stateLayoutManager = new StateLayoutManager.StateLayoutBuilder(this)
                .setTitleBar(titleBar)
                .build();
    }

    @Override
    protected void initData() {
        updateTitleStyle(true);
        // The title bar starts see-through over the cover: the bar itself is transparent, and its
        // white background view sits at alpha 0 until scrolling raises it.
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.getBgView().setBackgroundColor(Color.WHITE);
        titleBar.getBgView().setAlpha(0f);
        showWaitDialog();
        // Marks the first request as in flight, so scrolling during it cannot trigger a page
        // request.
        loading = true;
        // First page: size "10" with a null cursor.
        ApiProvider.getMiscApi().getSalasStatistics(this, String.valueOf(10), null);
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
            if (scrolled) {
                // While the header is the first visible row, alpha grows linearly with how far the
                // header has scrolled up, reaching 1 when the cover's bottom meets the title bar.
                // Example: a 400 px cover and a 100 px title bar give maxScroll 300; a header top
                // of -150 gives hight 150 and alpha 0.5.
                int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
                if (firstVisibleItem == 0) {
                    int maxScroll = coverLayout.getHeight() - titleBarHeight;
                    int hight = Math.abs(headerView.getTop());
                    if (hight < maxScroll) {//透明渐变
                        updateTitleStyle(true);
                        float alpha = (1f * hight) / maxScroll;
                        titleBar.getBgView().setAlpha(alpha);
                        DensityUtils.setStatusBarColor(SalasManagerActivity.this, getResources().getColor(R.color.black));
                        // At alpha 0 the cover is fully shown again, so the status bar goes back
                        // to the cover's color instead of black.
                        if (alpha == 0) {
                            DensityUtils.setStatusBarColor(SalasManagerActivity.this, getResources().getColor(R.color.sala_bar));
                        }
                    } else {
                        // Past maxScroll, or once the header leaves the screen, the bar switches
                        // to its solid style.
                        updateTitleStyle(false);
                    }
                } else {
                    updateTitleStyle(false);
                }

                // Fires when the list holds at least ten rows and the last visible row is within
                // five of the end; header and footer rows are counted too. Example: totalItemCount
                // 21, firstVisibleItem 14 and visibleItemCount 4 give 18 > 16, so a page is
                // requested if hasMore is set and nothing is loading.
                boolean loadMore = totalItemCount >= 10         //上拉加载
                        //数据满页
                        && (firstVisibleItem + visibleItemCount) > (totalItemCount - 5)
                        && hasMore
                        && !loading;
                if (loadMore) {
                    // The cursor is the last loaded record's position. It stays null when nothing
                    // is loaded, the same as the first request.
                    String position = null;
                    if (salesRecords.size() > 0) {
                        position = salesRecords.get(salesRecords.size() - 1).position;
                    }
                    // Set before the call so further onScroll events during the request fail the
                    // check above.
                    loading = true;
                    // Paging uses this callback instead of the activity's onSuccess and onFailure.
                    // The header is therefore not refilled and no new adapter is made; the
                    // existing one is only notified.
                    ApiProvider.getMiscApi().getSalasStatistics(new ApiCallback() {
                        @Override
                        public void onFailure(int what, String errorMsg) {
                            loading = false;
                            ToastUtils.showShortRes(SalasManagerActivity.this, R.string.loading_error);
                        }

                        @Override
                        public void onSuccess(int what, String response, Object result) {
                            loading = false;
                            SalasStatisticsEntity entity = (SalasStatisticsEntity) result;
                            if (entity.isSuccess()) {
                                SalasStatisticsEntity.SalasStatisticsBean bean = entity.res_data;
                                if (bean != null) {
                                    List<SalasStatisticsEntity.SalasRecordBean> list = bean.sale_record_info_list;
                                    if (list != null && list.size() > 0) {
                                        // A full page of ten means more may follow; a shorter page
                                        // ends paging.
                                        if (list.size() >= 10) {
                                            hasMore = true;
                                        } else {
                                            hasMore = false;
                                        }
                                        salesRecords.addAll(list);
                                        // adapter is already set here, because reaching ten list
                                        // rows needs the adapter from the first-page onSuccess.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        hasMore = false;
                                        LogUtils.log("没有更多数据了");
                                    }
                                }
                            }
                        }
                    }, String.valueOf(10), position);
                }
            }
        }
    };

    @Override
    public void onSuccess(int what, String sign, Object result) {
        super.onSuccess(what, sign, result);
        loading = false;
        // Calls the base class's no-argument onSuccess, the counterpart of showWaitDialog in
        // initData.
        onSuccess();

        // Only responses with what equal to 205 are handled; any other value just clears the
        // loading state.
        switch (what) {
            case 205:
                SalasStatisticsEntity entity = (SalasStatisticsEntity) result;
                if (entity.isSuccess()) {
                    SalasStatisticsEntity.SalasStatisticsBean bean = entity.res_data;
                    if (bean != null) {
                        List<SalasStatisticsEntity.SalasRecordBean> list = bean.sale_record_info_list;
                        if (list != null) {
                            // The first page goes into the shared list, which the new adapter
                            // below wraps.
                            salesRecords.addAll(list);
                        }
                        // Money totals are shown with two decimals. The two count fields fall back
                        // to "0" when empty.
                        totalSalesText.setText(AppUtils.formatDecimal(bean.sale_money_total, 2));
                        accumulatedIncomeText.setText(AppUtils.formatDecimal(bean.sale_income_total, 2));
                        crossIncomeText.setText(AppUtils.formatDecimal(bean.student_offer, 2));
                        if (!StringUtils.isEmpty(bean.course_total)) {
                            onlineSalesText.setText(bean.course_total);
                        } else {
                            onlineSalesText.setText("0");
                        }
                        if (!StringUtils.isEmpty(bean.sale_num_total)) {
                            courseTotalText.setText(bean.sale_num_total);
                        } else {
                            courseTotalText.setText("0");
                        }
                        // Each handled response sets a fresh adapter around salesRecords, so later
                        // appends appear through notifyDataSetChanged.
                        adapter = new SalasRecordAdapter(SalasManagerActivity.this, salesRecords);
                        listView.setAdapter(adapter);
                    }
                } else {
                    ToastUtils.showShort(this, entity.msg);
                    // On a server-side failure, the message is toasted and an adapter with no list
                    // is set.
                    adapter = new SalasRecordAdapter(SalasManagerActivity.this, null);
                    listView.setAdapter(adapter);
                }

                // The empty footer is shown when nothing is loaded, whether the response failed or
                // returned no records. Otherwise any footer present is removed.
                if (salesRecords == null || salesRecords.size() <= 0) {
                    listView.addFooterView(emptyView, null, true);
                    listView.setFooterDividersEnabled(false);
                } else {
                    if (listView.getFooterViewsCount() != 0) {
                        listView.removeFooterView(emptyView);
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int what, String sign) {
        super.onFailure(what, sign);
        // Clears the loading state and ends the wait state as success does, then forces the solid
        // title style before showing the error state.
        loading = false;
        onSuccess();
        updateTitleStyle(false);
        stateLayoutManager.showState(StateLayoutManager.ViewState.ERROR);
    }

    /**
     * Acts only when the style actually changes, so the scroll listener can call it on every
     * event. The white style leaves alpha to the caller; the dark style sets full opacity and a
     * black status bar.
     */
    private void updateTitleStyle(boolean white) {
        if (this.whiteStyle != white) {
            this.whiteStyle = white;
            if (white) {
                titleBar.setWhiteStyle(true);
            } else {
                titleBar.getBgView().setAlpha(1f);
                titleBar.setWhiteStyle(false);
                DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
            }
        }
    }
}
