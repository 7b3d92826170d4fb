/*
 * Lists official notices in pages of 10. The first page is loaded in initData and later pages from
 * the scroll listener as the user nears the end. Each request passes the position of the last
 * loaded notice (null for the first page) as a cursor. The hasMore and loading flags ensure that
 * only one page request runs at a time and that paging stops after a short page. After each load,
 * the first notice's position is stored in user info through setOfficialPosition.
 */
package com.dralevo.fenxiao.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.OfficialNoticeAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.OfficialNoticeEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class OfficialNoticeListActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private ListView noticeListView;
    private OfficialNoticeAdapter noticeAdapter;
    private List<OfficialNoticeEntity.OfficialNoticeInfo> noticeList;
    private StateLayoutManager stateLayoutManager;

    /**
     * Starts true and becomes false when a later page returns fewer than 10 notices or none.
     */
    private boolean hasMore = true;
    /**
     * Set before each request and cleared in every callback, so onScroll cannot start a second
     * request while one is running.
     */
    private boolean loading;//是否正在加载

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_only_list;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        titleBar.setTitleText("官方公告");
        noticeListView = (ListView) findView(R.id.lv_custom_manager);
        stateLayoutManager = new StateLayoutManager.StateLayoutBuilder(this).setTitleBar(titleBar).build();
        noticeList = new ArrayList<>();
    }

    @Override
    protected void initData() {
        showWaitDialog();
        loading = true;
        // First page: a size of "10" with no position cursor.
        ApiProvider.getDistributerApi().getOfficialNotices(this, String.valueOf(10), null,"0");
    }

    @Override
    protected void initListeners() {
        noticeListView.setOnScrollListener(this);
    }

    /**
     * Handles only the first page, because later pages use their own callback. hasMore is not
     * changed here; instead, the totalItemCount >= 10 test in onScroll stops a short first page
     * from triggering more loads.
     */
    @Override
    public void onSuccess(int requestCode, String requestName, Object entity) {
        super.onSuccess(requestCode, requestName, entity);
        loading = false;
        onSuccess();
        OfficialNoticeEntity noticeEntity = (OfficialNoticeEntity) entity;
        if (noticeEntity.isSuccess()) {
            List<OfficialNoticeEntity.OfficialNoticeInfo> entities = noticeEntity.res_data.inform_info_list;
            if (entities != null) {
                noticeList.addAll(entities);
            }
            // If the list is still empty after adding the reply, the empty state is shown instead
            // of an adapter.
            if (noticeList != null && noticeList.size() > 0) {
                SPEngine.getSPEngine().getUserInfo().setOfficialPosition(noticeList.get(0).position);
                noticeAdapter = new OfficialNoticeAdapter(this, noticeList, R.layout.item_official_notice);
                noticeListView.setAdapter(noticeAdapter);
            } else {
                stateLayoutManager.setEmptyImage(R.mipmap.icon_empty_no_data).setEmptyText("冷风徐来，空空如也～",null).showState(StateLayoutManager.ViewState.EMPTY);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
        onSuccess();
        stateLayoutManager.showState(StateLayoutManager.ViewState.ERROR);
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 10 items and 6 visible from index 0, 0+6=6 > 10-5=5, so the next page is
        // requested; with only 4 visible, 4 > 5 is false.
        boolean loadMore = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount) > totalItemCount - 5 && hasMore && !loading;
        if (loadMore) {
            String position = null;
            // The last loaded notice's position is the cursor for the next page.
            if (noticeList.size() > 0) {
                position = noticeList.get(noticeList.size() - 1).position;
            }
            loading = true;
            ApiProvider.getDistributerApi().getOfficialNotices(new ApiCallback() {
                @Override
                public void onSuccess(int requestCode, String requestName, Object entity) {
                    loading = false;
                    OfficialNoticeEntity noticeEntity = (OfficialNoticeEntity) entity;
                    if (noticeEntity.isSuccess()) {
                        List<OfficialNoticeEntity.OfficialNoticeInfo> entities = noticeEntity.res_data.inform_info_list;
                        if (entities != null && entities.size() > 0) {
                            // A full page of 10 means there may be more; a shorter page ends
                            // paging.
                            if (entities.size() >= 10) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            noticeList.addAll(entities);
                            noticeAdapter.notifyDataSetChanged();
                            SPEngine.getSPEngine().getUserInfo().setOfficialPosition(noticeList.get(0).position);
                        } else {
                            hasMore = false;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    // A failure leaves hasMore unchanged, so a later scroll tries the same page
                    // again.
                    ToastUtils.showShortRes(OfficialNoticeListActivity.this, R.string.loading_error);
                    loading = false;
                }
            }, String.valueOf(10), position,"0");
        }
    }
}
