/*
 * Shows the user's profile tab: nickname, avatar, earnings, balance, course count and VIP level,
 * all read from the SPEngine user cache. Taps open other screens. onResume draws from the cache,
 * then asks DataRequestManager to reload the user info and the account, and each successful
 * response draws again. Red dots for messages and series updates come from cached flags, both here
 * and on the host MainActivity's tab. Two views come from the generated binding; the rest are
 * looked up in initViews.
 */
package com.dralevo.fenxiao.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.AlipayInfoEditActivity;
import com.dralevo.fenxiao.activity.BuyWebActivity;
import com.dralevo.fenxiao.activity.CostHistoryActivity;
import com.dralevo.fenxiao.activity.LeijiShouyiActivity;
import com.dralevo.fenxiao.activity.MainActivity;
import com.dralevo.fenxiao.activity.MessageActivity;
import com.dralevo.fenxiao.activity.MyCourseActivity;
import com.dralevo.fenxiao.activity.MyUserInfoActivity;
import com.dralevo.fenxiao.activity.SalasManagerActivity;
import com.dralevo.fenxiao.activity.SettingActivity;
import com.dralevo.fenxiao.activity.WithdrawActivity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.List;

/**
 * 我的
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Looked up in initViews.
     */
    LinearLayout headNickLayout;
    RoundedImageView headImage;
    TextView nickText;
    LinearLayout leijiShouyiLayout;
    TextView leijiShouyiText;
    LinearLayout kuajiShouyiLayout;
    TextView kuajiShouyiText;//客集收益(￥元)
    TextView balanceText;//余额
    TextView levelText;//级别（会员、普通等）
    TextView courseNumberText;//课程数量
    RelativeLayout withdrawLayout;
    RelativeLayout myCourseLayout;
    RelativeLayout consumeHistoryLayout;
    RelativeLayout settingLayout;
    /**
     * Filled in by MyInfoFragment_ViewBinding rather than initViews; its text and colour switch
     * with VIP status.
     */
    @BindView(R.id.tv_withdraw)
    TextView mTvWithdraw;
    /**
     * Visible while the cached series_update flag is set.
     */
    @BindView(R.id.view_course_dot)
    View mCourseDot;


    @Override
    protected void initData() {
        // titleBar must already be set, which initViews does.
        titleBar.setLeftToMessage(true);
        titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_title_message, 0, 0, 0);
        titleBar.setDividerColor(0);
        titleBar.setLeftLis(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                refreshRedPoints();
                // The message red dot is cleared in the cache and in the title bar before the
                // message screen opens.
                SPEngine.getSPEngine().getUserInfo().setEmailRedPointState(false);
                ((CommonTitleBar) titleBar).setRedPointShow(false);
                getActivity().startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
    }

    @Override
    protected void initListeners() {
        headNickLayout.setOnClickListener(this);
        withdrawLayout.setOnClickListener(this);
        myCourseLayout.setOnClickListener(this);
        consumeHistoryLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        kuajiShouyiLayout.setOnClickListener(this);//我的销售
        leijiShouyiLayout.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Stays null for branches whose launch helper starts its own screen.
        Intent intent = null;
        switch (v.getId()) {

            case R.id.ll_head_nick:
                intent = new Intent(getActivity(), MyUserInfoActivity.class);
                break;

            case R.id.ll_leijishouyi:
                intent = new Intent(getActivity(), LeijiShouyiActivity.class);
                break;

            case R.id.ll_kuajishouyi:
                intent = new Intent(getActivity(), SalasManagerActivity.class);
                break;

            case R.id.rl_withdraw://提现
                // A VIP with no stored alipay_id first edits Alipay details, and a VIP who has one
                // goes to withdraw. Anyone else is sent to the membership page.
                if (SPEngine.getSPEngine().getUserInfo().getIs_vip() == 1) {
                    if (StringUtils.isEmpty(SPEngine.getSPEngine().getString("alipay_id"))) {
                        AlipayInfoEditActivity.launch(getActivity(), true);
                    } else {
                        intent = new Intent(getActivity(), WithdrawActivity.class);
                    }
                } else {
                    BuyWebActivity.launch(getActivity(), SPEngine.getSPEngine().getInvite_join_web_url());
                }

                break;
            case R.id.rl_my_course://已购课程
                // The cached flag is cleared before refreshRedPoints, so the tab tip is worked out
                // again without the course update.
                mCourseDot.setVisibility(View.GONE);
                SPEngine.getSPEngine().getUserInfo().setSeries_update(false);
                refreshRedPoints();
                intent = new Intent(getActivity(), MyCourseActivity.class);
                break;

            case R.id.rl_consume_history://交易明细
                intent = new Intent(getActivity(), CostHistoryActivity.class);
                break;

            case R.id.rl_setting://设置
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            default:
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached values are drawn at once, then reloaded; onSuccess draws again once data
        // arrives.
        refreshRedPoints();
        updateUserInfo();//刷新界面
        DataRequestManager.getInstance().loadUserInfo(this, false);
        DataRequestManager.getInstance().loadAccount(this, false);
    }

    @Override
    public void onSuccess(int requestCode, String msg, Object data) {
        super.onSuccess(requestCode, msg, data);
        // Redraws after any successful request, whatever the request code.
        updateUserInfo();//刷新界面
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myinfo;
    }

    @Override
    protected void initViews() {
        // Assigns the inherited titleBar used by initData and the red-dot code.
        titleBar = (BaseTitleBar) findView(rootView, R.id.titlebar);
        headNickLayout = (LinearLayout) findView(rootView, R.id.ll_head_nick);//昵称头像
        headImage = (RoundedImageView) findView(rootView, R.id.riv_head);
        nickText = (TextView) findView(rootView, R.id.tv_nick);
        leijiShouyiLayout = (LinearLayout) findView(rootView, R.id.ll_leijishouyi);
        // Looked up inside its own row layout rather than from rootView.
        leijiShouyiText = (TextView) leijiShouyiLayout.findViewById(R.id.tv_leijishouyi);
        kuajiShouyiLayout = (LinearLayout) findView(rootView, R.id.ll_kuajishouyi);
        kuajiShouyiText = (TextView) kuajiShouyiLayout.findViewById(R.id.tv_kuajishouyi);

        balanceText = (TextView) findView(rootView, R.id.tv_yue);
        courseNumberText = (TextView) findView(rootView, R.id.tv_course_number);
        withdrawLayout = (RelativeLayout) findView(rootView, R.id.rl_withdraw);
        myCourseLayout = (RelativeLayout) findView(rootView, R.id.rl_my_course);
        consumeHistoryLayout = (RelativeLayout) findView(rootView, R.id.rl_consume_history);
        settingLayout = (RelativeLayout) findView(rootView, R.id.rl_setting);
        levelText = (TextView) findView(rootView, R.id.tv_level);
    }


    private void updateUserInfo() {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        nickText.setText(userInfo.getNick_name());
        ImageLoader.loadHeadImage(this, ImageUrlUtils.thumbnail(userInfo.getAvatar()), headImage);
        // Amounts are shown with two decimals through formatDecimal.
        leijiShouyiText.setText(AppUtils.formatDecimal(userInfo.getCustomer_offer(), 2));
        kuajiShouyiText.setText(AppUtils.formatDecimal(userInfo.getSale_income_total(), 2));
        balanceText.setText(AppUtils.formatDecimal(userInfo.getBalance(), 2));
        courseNumberText.setText(Integer.toString(userInfo.getCourse_num()));
        if (userInfo.getIs_vip() == 1) {
            levelText.setText(getString(R.string.member));
            levelText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_baijin, 0, 0, 0);
            mTvWithdraw.setText(getString(R.string.withdraw));
            mTvWithdraw.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_text_color));
            // Runs on every resume: a VIP's level label gets no tap action, while others get a
            // fresh listener opening the membership page.
            levelText.setOnClickListener(null);
        } else {
            levelText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_vip, 0);
            levelText.setText(R.string.not_vip);
            mTvWithdraw.setText(getString(R.string.withdraw_not_vip));
            mTvWithdraw.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_orange));
            levelText.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    BuyWebActivity.launch(getActivity(), SPEngine.getSPEngine().getInvite_join_web_url());
                }
            });
        }
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        if ("msg_tip".equals(event.key)) {
            ((CommonTitleBar) titleBar).setRedPointShow(true);
        } else if ("series_course_new".equals(event.key)) {//系列课有新课提醒
            refreshRedPoints();
        } else if ("wx_pay".equals(event.key) && "wx_pay_success".equals((String) event.value) && !TextUtils.isEmpty(WXPayEntryActivity.payChannel)) {
            // Marks VIP locally first so updateUserInfo shows member status before the reloads
            // return.
            SPEngine.getSPEngine().getUserInfo().setIs_vip(1);
            DataRequestManager.getInstance().loadUserInfo(this, false);
            DataRequestManager.getInstance().loadAccount(this, false);
            updateUserInfo();
        }
    }

    /**
     * Works out both red dots from the cache and shows them on the main tab, the course row and
     * the title bar.
     */
    private void refreshRedPoints() {

        boolean emailRedPointState = SPEngine.getSPEngine().getUserInfo().isEmailRedPointState();
        boolean series_update = SPEngine.getSPEngine().getUserInfo().isSeries_update();

        try {
            // series_update_list holds a JSON array of strings; a null or empty array clears
            // series_update, and the cleared value is also saved.
            List<String> seriesList = new Gson().fromJson(SPEngine.getSPEngine().getUserInfo().getSeries_update_list(), new TypeToken<List<String>>() {
            }.getType());
            if (seriesList == null || seriesList.size() == 0) {
                series_update = false;//接口上次更新为无更新
                SPEngine.getSPEngine().getUserInfo().setSeries_update(false);
            }

        } catch (Exception e) {
            // If parsing fails, the stored series_update value is kept.
            e.printStackTrace();
        }

        ((MainActivity) getActivity()).myInfoTipImage.showCommonTip(emailRedPointState | series_update);
        mCourseDot.setVisibility(series_update ? View.VISIBLE : View.GONE);
        if (emailRedPointState) {//消息中心红点提示
            ((CommonTitleBar) titleBar).setRedPointShow(true);
        } else {
            ((CommonTitleBar) titleBar).setRedPointShow(false);
        }
    }

}
