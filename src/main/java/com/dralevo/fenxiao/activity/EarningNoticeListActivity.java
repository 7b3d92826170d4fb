/*
 * Lists earning notices ten at a time. initData requests the first page with this activity as
 * callback. onSuccess appends that page to notices, saves the first notice's position in the
 * stored user info and builds the adapter, or shows an empty state. onScroll requests later pages
 * through an inline callback that appends to the same list, guarded by the shared isLoading and
 * hasMore flags.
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
import com.dralevo.fenxiao.adapter.EarningNoticeAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class EarningNoticeListActivity extends BaseActivity implements AbsListView.OnScrollListener {


    private ListView listView;
    private StateLayoutManager loadingLayout;
    private EarningNoticeAdapter adapter;
    /**
     * Every notice loaded so far. The adapter is given this same list, so appended pages appear
     * after notifyDataSetChanged.
     */
    private List<EarningNoticesEntity.EarningNoticesInfo> notices;
    private boolean isLoading;
    /**
     * Cleared when a later page has fewer than 10 items or none, after which no more pages are
     * requested.
     */
    private boolean hasMore = true;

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
        titleBar.setTitleText("收益通知");
        listView = (ListView) findView(R.id.lv_custom_manager);
        loadingLayout = new StateLayoutManager.StateLayoutBuilder(this)
                .setTitleBar(titleBar)
                .build();
        notices = new ArrayList<>();
    }

    @Override
    protected void initData() {
        //发送消息
        showWaitDialog();
        isLoading = true;
        // First page: size "10" and a null cursor; every page sends the same "0" as the last
        // argument.
        ApiProvider.getDistributerApi().getEarningNotices(this, String.valueOf(10), null, "0");
    }

    @Override
    protected void initListeners() {
        listView.setOnScrollListener(this);
    }

    @Override
    public void onSuccess(int requestId, String result, Object request) {
        super.onSuccess(requestId, result, request);
        // The flag is cleared before the result is read, so a later scroll can page even when this
        // response is not a success.
        isLoading = false;
        onSuccess();
        EarningNoticesEntity earningNotice = (EarningNoticesEntity) request;
        if (earningNotice.isSuccess()) {
            List<EarningNoticesEntity.EarningNoticesInfo> infoList = earningNotice.res_data.inform_info_list;
            if (infoList != null) {
                notices.addAll(infoList);
            }

            if (notices != null && notices.size() > 0) {
                //第一次展示的时候需要记录当前消息列表最上面第一条的postion
                SPEngine.getSPEngine().getUserInfo().setEarningPosition(notices.get(0).position);
                adapter = new EarningNoticeAdapter(this, notices);
                listView.setAdapter(adapter);
            } else {
                // The empty state shows when the first page brings a null or empty list.
                loadingLayout.setEmptyImage(R.mipmap.icon_empty_no_data).setEmptyText("冷风徐来，空空如也～", null).showState(StateLayoutManager.ViewState.EMPTY);
            }
        }
    }

    @Override
    public void onFailure(int requestId, String error) {
        super.onFailure(requestId, error);
        onSuccess();
        isLoading = false;
        // Errors on the first page replace the list with the error state.
        loadingLayout.showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //加载更多
        boolean need2Load = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount) > totalItemCount - 5 && hasMore && !isLoading;
        // A first page shorter than 10 never leads to paging, because totalItemCount then stays
        // below 10. Example: with 30 rows and rows 20 to 27 visible, 28 > 25 sends a request.
        if (need2Load) {
            String lastPosition = null;
            if (notices.size() > 0) {
                // The cursor is the position of the last notice held; the next page continues
                // after it.
                lastPosition = notices.get(notices.size() - 1).position;
            }
            //发送消息
            isLoading = true;
            ApiProvider.getDistributerApi().getEarningNotices(new ApiCallback() {

                @Override
                public void onSuccess(int requestId, String result, Object request) {
                    isLoading = false;
                    EarningNoticesEntity earningNotice = (EarningNoticesEntity) request;
                    if (earningNotice.isSuccess()) {
                        List<EarningNoticesEntity.EarningNoticesInfo> infoList = earningNotice.res_data.inform_info_list;
                        if (infoList != null && infoList.size() > 0) {
                            // A full page of 10 keeps paging on; a shorter one ends it.
                            if (infoList.size() >= 10) {
                                hasMore = true;
                            } else {
                                hasMore = false;
                            }
                            // Pages are appended, so notices.get(0) below is still the first
                            // notice of the first page, and the position saved again is the same
                            // one.
                            notices.addAll(infoList);
                            adapter.notifyDataSetChanged();

                            //记录当前消息列表最上面第一条的postion
                            SPEngine.getSPEngine().getUserInfo().setEarningPosition(notices.get(0).position);
                        } else {
                            // An empty page ends paging without touching the saved position.
                            hasMore = false;
                        }
                    }
                }

                @Override
                public void onFailure(int requestId, String error) {
                    isLoading = false;
                    // isLoading is cleared and hasMore is kept, so the next qualifying scroll
                    // retries with the same cursor.
                    ToastUtils.showShortRes(EarningNoticeListActivity.this, R.string.loading_error);
                }
            }, String.valueOf(10), lastPosition, "0");

        }
    }
}
