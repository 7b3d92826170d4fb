/*
 * Share screen for the shop-opening offer. It shows a title from the "title" intent extra (or a
 * default), loads a background image from an SPEngine URL, and shares one link from two buttons.
 * Both buttons pass the same avatar, link and description from ShopSPEngine, plus a title built
 * from the user's nickname, to ShareHelper.shareCourseLink. Only the last argument differs: false
 * for the invite button, true for the moment button.
 */
package com.dralevo.fenxiao.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class ShareGiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned by the generated ShareGiftActivity_ViewBinding rather than in initViews; it must be
     * bound before initListeners sets its listener.
     */
    @BindView(R.id.btn_moment)
    Button mBtnShareMoment;
    @BindView(R.id.iv_bac)
    ImageView mImageView;
    private Button inviteButton;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_gift;
    }

    @Override
    protected void initViews() {
        titleBar = findView(R.id.titlebar);
        inviteButton = findView(R.id.btn_invite);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(title)) {
            titleBar.setTitleText("推荐开店");
        } else {
            titleBar.setTitleText(title);
        }
        // No image request is made when the URL is empty, so the layout's own background stays.
        if (!TextUtils.isEmpty(SPEngine.getSPEngine().getJoin_share_web_bg_url())) {
            Glide.with(this).load(SPEngine.getSPEngine().getJoin_share_web_bg_url()).dontAnimate().centerCrop().into(mImageView);
        }
    }

    @Override
    protected void initListeners() {
        inviteButton.setOnClickListener(this);
        mBtnShareMoment.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        ShopSPEngine spEngine = ShopSPEngine.getInstance();
        String title;
        // The share title includes the nickname when one is stored; otherwise a generic title is
        // used.
        if (StringUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getNick_name())) {
            title = "分享好礼";
        } else {
            title = SPEngine.getSPEngine().getUserInfo().getNick_name() + "给您分享一份大礼";
        }
        switch (v.getId()) {
            case R.id.btn_invite:
                ShareHelper.shareCourseLink(this, spEngine.getAvatar_address(),
                        spEngine.getJoin_share_url(),
                        title,
                        "购买知享开店资格，立即赠送知享微商培训课程。", false);
                break;
            case R.id.btn_moment:
                ShareHelper.shareCourseLink(this, spEngine.getAvatar_address(),
                        spEngine.getJoin_share_url(),
                        title,
                        "购买知享开店资格，立即赠送知享微商培训课程。", true);
                break;
        }
    }
}
