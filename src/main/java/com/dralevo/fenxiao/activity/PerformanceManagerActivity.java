/*
 * Shows a performance screen: a list header with a cover, total sales, the invite code and three
 * action rows, above a list of students loaded 10 per page. The first page is requested in
 * initData. Later pages are requested from onScroll, using the last student's position as a cursor
 * and gated by hasMore and loading. The same scroll callback fades the title bar background from
 * transparent to white as the cover scrolls under it, and setTitleWhite tracks the current style
 * so the bar is restyled only when that style changes. An empty first page shows a footer
 * placeholder, and a failed request shows the error state.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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
import com.dralevo.fenxiao.adapter.StudentListAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.StudentListEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:绩效管理
 */
public class PerformanceManagerActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private StateLayoutManager stateLayoutManager;

    private ListView salesListView;//分销记录
    private RelativeLayout coverLayout;
    private TextView totalSalesText;
    private TextView invitationCodeText;
    private RelativeLayout inviteCodeLayout;
    private RelativeLayout openStoreLayout;
    private RelativeLayout uploadLayout;

    private StudentListEntity.StudentListBean studentListBean;
    private List<StudentListEntity.StudentBean> students;
    private StudentListAdapter studentAdapter;

    private View headerView;
    private View emptyFooterView;//空数据占位

    private boolean hasMore = true;
    /**
     * Stays false until the first scroll state change; onScroll ignores every call before then.
     */
    private boolean scrolled;//是否滑动
    /**
     * Holds the current title bar style; setTitleWhite compares against it to skip repeated
     * restyling.
     */
    private boolean titleWhite;//标题栏样式
    private boolean loading;//是否正在加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so both are already in place when the base class's onCreate
        // runs.
        statusBarDisabled = true;
        DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.perform_bar));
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

    @SuppressLint("InflateParams")
    @Override
    protected void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleText("业绩管理");
        salesListView = (ListView) findViewById(R.id.lv_sales_record);
        headerView = LayoutInflater.from(this).inflate(R.layout.head_perfor_manager, null);
        salesListView.addHeaderView(headerView);
        coverLayout = (RelativeLayout) headerView.findViewById(R.id.rl_cover);
        invitationCodeText = (TextView) headerView.findViewById(R.id.tv_invitation_code);
        inviteCodeLayout = (RelativeLayout) headerView.findViewById(R.id.rl_inviteCode);
        openStoreLayout = (RelativeLayout) headerView.findViewById(R.id.rl_open_store);
        uploadLayout = (RelativeLayout) headerView.findViewById(R.id.rl_upload);
        totalSalesText = (TextView) headerView.findViewById(R.id.tv_total_sales);
        emptyFooterView = LayoutInflater.from(this).inflate(R.layout.lv_emptylayout, null);
        students = new ArrayList<>();
        stateLayoutManager = new StateLayoutManager.StateLayoutBuilder(this).setTitleBar(titleBar).build();
    }

    @Override
    protected void initData() {
        // titleWhite starts false, so this call switches the bar to its white style; with the
        // background view's alpha at 0, the cover shows through the bar.
        setTitleWhite(true);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.getBgView().setBackgroundColor(Color.WHITE);
        titleBar.getBgView().setAlpha(0.0f);
        showWaitDialog();
        loading = true;
        ApiProvider.getDistributerApi().getStudentList(this, null, String.valueOf(10));
    }

    @Override
    protected void initListeners() {
        inviteCodeLayout.setOnClickListener(this);
        openStoreLayout.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        salesListView.setOnScrollListener(this);
    }

    @Override
    public void onSuccess(int requestCode, String requestName, Object entity) {
        super.onSuccess(requestCode, requestName, entity);
        loading = false;
        onSuccess();
        switch (requestCode) {
            // 305 is the only request code handled; replies under any other code only clear
            // loading and call onSuccess().
            case 305: // 学员列表
                StudentListEntity studentEntity = (StudentListEntity) entity;
                if (studentEntity.isSuccess()) {
                    studentListBean = studentEntity.res_data;
                    if (studentListBean != null) {
                        // The total is formatted to two decimal places.
                        totalSalesText.setText(AppUtils.formatDecimal(studentListBean.student_offer, 2));
                        invitationCodeText.setText(studentListBean.invite_code);
                        List<StudentListEntity.StudentBean> studentList = studentListBean.student_info_list;
                        if (studentList != null) {
                            students.addAll(studentList);
                        }
                        studentAdapter = new StudentListAdapter(this, students);
                        salesListView.setAdapter(studentAdapter);
                    }
                } else {
                    ToastUtils.showShort(this, studentEntity.msg);
                    // A failed reply still sets an adapter, built with a null list.
                    studentAdapter = new StudentListAdapter(this, null);
                    salesListView.setAdapter(studentAdapter);
                }
                // The placeholder footer is removed when students exist, and added otherwise; the
                // true argument makes the footer selectable.
                if (students != null && students.size() > 0) {
                    if (salesListView.getFooterViewsCount() != 0) {
                        salesListView.removeFooterView(emptyFooterView);
                    }
                } else {
                    salesListView.addFooterView(emptyFooterView, null, true);
                    salesListView.setFooterDividersEnabled(false);
                }
                break;
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
        onSuccess();
        loading = false;
        setTitleWhite(false);
        stateLayoutManager.showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_inviteCode:
                if (studentListBean != null && !StringUtils.isEmpty(studentListBean.invite_code)) {
                    // Uses the android.text ClipboardManager imported above, whose setText copies
                    // the code as plain text.
                    ClipboardManager clip = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setText(studentListBean.invite_code);
                    ToastUtils.showIconToast("复制成功");
                    LogUtils.log(">>>>>>>>>>>>>>>>>>>>>>>>>>>" + clip.getText());
                } else {
                    ToastUtils.showShort(this, "您没有邀请码");
                }
                break;
            case R.id.rl_open_store:
                intent = new Intent(this, ShareGiftActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_upload:
                intent = new Intent(this, UpLoadRQActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        scrolled = true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrolled) {
            //滚动过程中回调
            int heightR = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            if (firstVisibleItem == 0) {
                // Example: a 600px cover and a 150px bar give 450. With the header's top at -225,
                // the offset is 225 and the alpha is 225/450 = 0.5.
                int titleHeight = coverLayout.getHeight() - heightR;
                int invisibleOffset = Math.abs(headerView.getTop());
                if (invisibleOffset < titleHeight) {
                    setTitleWhite(true);
                    float alpha = invisibleOffset * 1.0f / titleHeight;
                    titleBar.getBgView().setAlpha(alpha);
                    // The status bar is black during the fade and returns to the cover's color
                    // only when the header is exactly at the top (alpha 0).
                    DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
                    if (alpha == 0) {
                        DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.perform_bar));
                    }
                } else {
                    // Once the cover has scrolled past the bar, or the header is off screen, the
                    // bar switches to its solid style.
                    setTitleWhite(false);
                }
            } else {
                setTitleWhite(false);
            }

            // Uses the same rule as the notice list: at least 10 items, fewer than 5 left below
            // the visible window, more expected, and no request running.
            boolean loadMore = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount) > totalItemCount - 5 && hasMore && !loading;
            if (loadMore) {
                String position = null;
                if (students.size() > 0) {
                    position = students.get(students.size() - 1).position;
                }
                loading = true;
                ApiProvider.getDistributerApi().getStudentList(new ApiCallback() {
                    @Override
                    public void onSuccess(int requestCode, String requestName, Object entity) {
                        loading = false;
                        StudentListEntity studentEntity = (StudentListEntity) entity;
                        if (studentEntity.isSuccess()) {
                            // Each page reply replaces studentListBean, so the invite code copied
                            // in onClick comes from the latest page.
                            studentListBean = studentEntity.res_data;
                            if (studentListBean != null) {
                                List<StudentListEntity.StudentBean> studentList = studentListBean.student_info_list;
                                if (studentList != null && studentList.size() > 0) {
                                    if (studentList.size() >= 10) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    students.addAll(studentList);
                                    studentAdapter.notifyDataSetChanged();
                                } else {
                                    // An empty page ends paging; a failed reply leaves hasMore
                                    // unchanged, so a later scroll retries.
                                    hasMore = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        loading = false;
                        ToastUtils.showShortRes(PerformanceManagerActivity.this, R.string.loading_error);
                    }
                }, position, String.valueOf(10));
            }
        }
    }

    /**
     * Acts only when the style changes. Switching to white only restyles the bar and leaves the
     * alpha to onScroll; switching away forces an opaque background and a black status bar.
     */
    private void setTitleWhite(boolean white) {
        if (titleWhite != white) {
            titleWhite = white;
            if (white) {
                titleBar.setWhiteStyle(true);
            } else {
                titleBar.getBgView().setAlpha(1.0f);
                titleBar.setWhiteStyle(false);
                DensityUtils.setStatusBarColor(this, getResources().getColor(R.color.black));
            }
        }
    }
}
