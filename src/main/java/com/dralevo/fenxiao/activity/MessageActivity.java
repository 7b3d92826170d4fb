package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.ThreeDTransformer;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.MessagePageAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;
import com.dralevo.fenxiao.engine.entity.ExtensionListEntity;
import com.dralevo.fenxiao.engine.entity.OfficialNoticeEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Message centre. It shows two rows, the latest official notice and the latest earning notice,
 * each with an unread bubble, above a swipeable carousel of promotion items that loads 10 at a
 * time.
 */
public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private RelativeLayout officialNoticeLayout;//官方通知Layout
    private TextView officialContentView;//官方通知内容
    private TextView officialTimeView;//官方通知时间
    private TextView officialBubbleView;//官方通知气泡数量
    private RelativeLayout earningNoticeLayout;//收益通知Layout
    private TextView earningContentView;//收益通知内容
    private TextView earningTimeView;//收益通知时间
    private TextView earningBubbleView;//收益通知气泡数量
    private ViewPager viewPager;
    private List<ExtensionListEntity.ExtensionListInfo> extensionList;//推广信息列表
    private MessagePageAdapter pageAdapter;//推广信息列表适配器
    private boolean hasMore = true;//是否还有更多数据
    private boolean loading;//是否正在加载数据
    private int officialUnreadCount;//官方通知未读消息数量
    private int earningUnreadCount;//收益通知未读消息数量
    private LinearLayout parentLayout;
    private TextView tuiguangView;
    private View lineView;


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        titleBar.setTitleText("消息");
        officialContentView = (TextView) findView(R.id.tv_official_content);
        officialTimeView = (TextView) findView(R.id.tv_official_time);
        officialBubbleView = (TextView) findView(R.id.tv_official_bubble);
        earningContentView = (TextView) findView(R.id.tv_earning_content);
        earningTimeView = (TextView) findView(R.id.tv_earning_time);
        earningBubbleView = (TextView) findView(R.id.tv_earning_bubble);
        officialNoticeLayout = (RelativeLayout) findView(R.id.rl_official_notice);
        earningNoticeLayout = (RelativeLayout) findView(R.id.rl_earning_notice);
        parentLayout = (LinearLayout) findView(R.id.ll_parent);
        tuiguangView = (TextView) findView(R.id.tv_tuiguang);
        lineView = (View) findView(R.id.view_line);

        viewPager = (ViewPager) findView(R.id.message_view_pager);
        // Keeps up to 3 pages on each side of the current one built, so neighbouring cards stay
        // ready while the 3D transformer animates them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(DensityUtils.dp2px(this, 20.0F));
        viewPager.setPageTransformer(false, new ThreeDTransformer());

        extensionList = new ArrayList<>();
    }

    @Override
    protected void initData() {
        //获取推广信息
        loading = true;
        // First promotion page has no cursor; the result arrives in onSuccess under flag 309. The
        // size of 10 must match the page-size checks in onPageSelected.
        ApiProvider.getDistributerApi().getExtensionList(this, String.valueOf(10), null);
    }

    @Override
    protected void onResume() {
        // Both notice rows are re-requested on every resume, so coming back from either list
        // screen refreshes the text and bubbles. The last argument is "0" when no position is
        // stored, and "1" together with the stored position.
        super.onResume();
        //显示最新一条官方通知
        String officialPos = SPEngine.getSPEngine().getUserInfo().getOfficialPosition();//官方通知定位
        String earningPos = SPEngine.getSPEngine().getUserInfo().getEarningPosition();//收益通知定位
        LogUtils.log(officialPos + ">>>>>>>" + earningPos);
        if (TextUtils.isEmpty(officialPos)) {
            ApiProvider.getDistributerApi().getOfficialNotices(this, null, null, "0");
        } else {
            ApiProvider.getDistributerApi().getOfficialNotices(this, null, officialPos, "1");
        }
        //显示最新一条收益通知
        if (TextUtils.isEmpty(earningPos)) {
            ApiProvider.getDistributerApi().getEarningNotices(this, null, null, "0");
        } else {
            ApiProvider.getDistributerApi().getEarningNotices(this, null, earningPos, "1");
        }
    }

    @Override
    protected void initListeners() {
        officialNoticeLayout.setOnClickListener(this);
        earningNoticeLayout.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Forwards touches on the parent layout to the pager, so a swipe that starts
                // outside the pager's own bounds still turns pages.
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }

    @Override
    public void onSuccess(int flag, String msg, Object entity) {
        super.onSuccess(flag, msg, entity);
        switch (flag) {
            case 309:
                // Cleared before the success check, so an unsuccessful response cannot leave
                // paging blocked.
                loading = false;
                ExtensionListEntity extensionListEntity = (ExtensionListEntity) entity;
                if (extensionListEntity.isSuccess()) {
                    ExtensionListEntity.ExtensionListBean message = extensionListEntity.res_data;
                    if (message != null) {
                        List<ExtensionListEntity.ExtensionListInfo> info_list = message.extension_info_list;
                        // The first page never updates hasMore. A first page shorter than 10 is
                        // still never extended, because onPageSelected requires at least 10 items.
                        if (info_list != null) {
                            extensionList.addAll(info_list);
                        }
                        if (extensionList != null && extensionList.size() > 0) {
                            tuiguangView.setVisibility(View.VISIBLE);
                            lineView.setVisibility(View.VISIBLE);
                            // The adapter is created only here. Later pages are appended to the
                            // same list and shown through pageAdapter.refresh().
                            pageAdapter = new MessagePageAdapter(this, extensionList);
                            viewPager.setAdapter(pageAdapter);
                        } else {
                            lineView.setVisibility(View.GONE);
                            tuiguangView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 307:
                OfficialNoticeEntity officialNoticeEntity = (OfficialNoticeEntity) entity;
                if (officialNoticeEntity.isSuccess()) {
                    OfficialNoticeEntity.OfficialNoticeBean res_data = officialNoticeEntity.res_data;
                    List<OfficialNoticeEntity.OfficialNoticeInfo> info_list = res_data.inform_info_list;
                    // Only the newest item is shown. An empty list leaves the row's previous text
                    // and bubble untouched.
                    if (info_list.size() > 0) {
                        OfficialNoticeEntity.OfficialNoticeInfo officialNoticeInfo = info_list.get(0);
                        if (!StringUtils.isEmpty(officialNoticeInfo.content)) {
                            officialContentView.setText(officialNoticeInfo.content);
                        }
                        // create_time must be a numeric string, or Long.parseLong throws.
                        officialTimeView.setText(TimeFormatter.formatRelativeTime(Long.parseLong(officialNoticeInfo.create_time)));
                        String unread_count = res_data.unread_count;
                        // An empty or "0" count hides the bubble. The stored count is the base
                        // that pushed notices add one to in onEventMainThread.
                        if (!StringUtils.isEmpty(unread_count) && !unread_count.equals("0")) {
                            officialBubbleView.setVisibility(View.VISIBLE);
                            officialBubbleView.setText(res_data.unread_count);
                            officialUnreadCount = Integer.valueOf(res_data.unread_count);
                        } else {
                            officialBubbleView.setVisibility(View.GONE);
                            officialUnreadCount = 0;
                        }
                    }
                }
                break;
            case 308:
                EarningNoticesEntity earningNoticesEntity = (EarningNoticesEntity) entity;
                if (earningNoticesEntity.isSuccess()) {
                    EarningNoticesEntity.EarningNoticesBean res_data = earningNoticesEntity.res_data;
                    List<EarningNoticesEntity.EarningNoticesInfo> info_list = res_data.inform_info_list;
                    if (info_list.size() > 0) {
                        EarningNoticesEntity.EarningNoticesInfo earningNoticesInfo = info_list.get(0);
                        earningTimeView.setText(TimeFormatter.formatRelativeTime(Long.parseLong(earningNoticesInfo.create_time)));
                        String unread_count = res_data.unread_count;
                        if (!StringUtils.isEmpty(unread_count) && !unread_count.equals("0")) {
                            earningBubbleView.setVisibility(View.VISIBLE);
                            earningBubbleView.setText(res_data.unread_count);
                            earningUnreadCount = Integer.valueOf(res_data.unread_count);
                        } else {
                            earningBubbleView.setVisibility(View.GONE);
                            earningUnreadCount = 0;
                        }
                        if (!StringUtils.isEmpty(earningNoticesInfo.income)) {
                            earningContentView.setText(String.format("收益：¥%s", AppUtils.formatDecimal(Double.valueOf(earningNoticesInfo.income), 2)));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onFailure(int flag, String error) {
        super.onFailure(flag, error);
        // Runs for every flag, including notice requests. Paging requests have their own callback
        // in onPageSelected.
        loading = false;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.rl_official_notice://官方通知
                startActivity(new Intent(this, OfficialNoticeListActivity.class));
                break;
            case R.id.rl_earning_notice://收益通知
                startActivity(new Intent(this, EarningNoticeListActivity.class));
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Prefetches when the user reaches the third-from-last page. For example, with 10 items
        // this happens at position 7, and with 20 items at position 17. hasMore and loading
        // prevent repeat requests.
        boolean should = extensionList != null && extensionList.size() >= 10 && position == extensionList.size() - 3 && hasMore && !loading;
        if (should) {
            String lastPos = null;
            if (extensionList.size() > 0) {
                // The cursor for the next page is the position field of the last loaded item.
                lastPos = extensionList.get(extensionList.size() - 1).position;
            }
            loading = true;
            // Uses a separate callback rather than this, so the result skips the 309 branch. That
            // branch builds a new adapter; this path appends to the existing one.
            ApiProvider.getDistributerApi().getExtensionList(new ApiCallback() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    loading = false;
                }

                @Override
                public void onSuccess(int flag, String msg, Object entity) {
                    loading = false;
                    ExtensionListEntity entity1 = (ExtensionListEntity) entity;
                    if (entity1.isSuccess()) {
                        ExtensionListEntity.ExtensionListBean res_data = entity1.res_data;
                        if (res_data != null) {
                            List<ExtensionListEntity.ExtensionListInfo> list = res_data.extension_info_list;
                            if (list != null && list.size() > 0) {
                                // A full page of 10 means more may follow; a shorter page ends
                                // paging.
                                if (list.size() >= 10) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                extensionList.addAll(list);
                                pageAdapter.notifyDataSetChanged();
                            } else {
                                hasMore = false;
                                LogUtils.log("没有更多数据");
                            }
                        }
                    }

                }
            }, String.valueOf(10), lastPos);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Applies pushed notices to the two rows directly, without a server round-trip.
     */
    @Override
    public void onEventMainThread(EventEntity event) {
        String key = event.key;
        JSONObject message = (JSONObject) event.value;
        if ("offic_notice".equals(key)) {
            if (message != null) {
                String content = message.optString("title");
                String time = message.optString("send_time");
                if (!StringUtils.isEmpty(content)) {
                    officialContentView.setText(content);
                }
                if (!StringUtils.isEmpty(time)) {
                    officialTimeView.setText(TimeFormatter.formatRelativeTime(Long.parseLong(time)));
                }
                officialBubbleView.setVisibility(View.VISIBLE);
                // Shows one more than the last server count. officialUnreadCount itself is not
                // changed, so repeated pushes show the same number until the next onResume reload
                // replaces it.
                int count = officialUnreadCount + 1;
                officialBubbleView.setText(count + "");
            }
        } else if ("earn_notice".equals(key)) {
            if (message != null) {
                String income = message.optString("income_money");
                String time = message.optString("send_time");
                if (!StringUtils.isEmpty(income)) {
                    earningContentView.setText(String.format("收益：¥%s", AppUtils.formatDecimal(Double.valueOf(income), 2)));
                }
                if (!StringUtils.isEmpty(time)) {
                    earningTimeView.setText(TimeFormatter.formatRelativeTime(Long.parseLong(time)));
                }
                earningBubbleView.setVisibility(View.VISIBLE);
                // Same rule as the official bubble: last server count plus one, with
                // earningUnreadCount left unchanged.
                int count = earningUnreadCount + 1;
                earningBubbleView.setText(count + "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
