/*
 * Share dialog for the user's own shop, laid out like the course variant but reading shop name,
 * avatar, description and share URL from the ShopSPEngine singleton at the point of use instead of
 * from constructor arguments. onCreate routes each button to onClick, slides the options panel in,
 * fills the shop card after 500 ms, and generates the QR code once the QR view has a measured
 * width. The QR button swaps the options panel for the card, and a dismissing flag makes the
 * animated close run at most once per dialog instance.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.QrCodeUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.helper2.ShareHelper;

public class ShopShareDialog extends BaseDialog implements android.view.View.OnClickListener {
    /**
     * Package-visible card views, filled by the delayed runnable in onCreate from ShopSPEngine
     * values.
     */
    TextView shopNameView;
    TextView shopDescView;
    private ImageView qrCodeView;

    private LinearLayout contentLayout, cardContainer;

    RoundedImageView shopAvatarView;
    private Animation slideInAnimation, slideOutAnimation;
    /**
     * Set by the first dismissWithAnimation call and never cleared, so later taps on close,
     * outside or back do nothing while the delayed dismiss is pending.
     */
    private boolean dismissing;

    public ShopShareDialog(Context context) {
        super(context, R.style.shareDialog);
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_shop);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_outside);
        contentLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_content);
        TextView shareLink = (TextView) contentLayout.findViewById(R.id.tv_share_link);
        TextView shareShop = (TextView) contentLayout.findViewById(R.id.tv_share_shop);
        TextView shareQrcode = (TextView) contentLayout.findViewById(R.id.tv_share_qrcode);
        ImageView close = (ImageView) contentLayout.findViewById(R.id.iv_close);

        cardContainer = (LinearLayout) linearLayout.findViewById(R.id.ll_card_container);
        TextView savePic = (TextView) cardContainer.findViewById(R.id.tv_save_pic);
        RelativeLayout llCard = (RelativeLayout) cardContainer.findViewById(R.id.ll_card);
        shopNameView = (TextView) llCard.findViewById(R.id.tv_shop_name);
        qrCodeView = (ImageView) llCard.findViewById(R.id.iv_qrcode);
        shopAvatarView = (RoundedImageView) llCard.findViewById(R.id.riv_head);
        shopDescView = (TextView) llCard.findViewById(R.id.tv_shop_desc);

        TextView shareMoment = (TextView) contentLayout.findViewById(R.id.tv_share_moment);
        shareMoment.setOnClickListener(this);
        close.setOnClickListener(this);
        shareLink.setOnClickListener(this);
        shareQrcode.setOnClickListener(this);
        savePic.setOnClickListener(this);
        shareShop.setOnClickListener(this);
        linearLayout.setOnClickListener(this);
        contentLayout.startAnimation(slideInAnimation);

        qrCodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                qrCodeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        //延迟后填充店铺信息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The avatar URL goes through ImageUrlUtils.thumbnail before loading, and an empty
                // shop remark is replaced by a default recommendation sentence.
                ShopSPEngine shopSPEngine = ShopSPEngine.getInstance();
                ImageLoader.loadHeadImage(shopAvatarView.getContext(),
                        ImageUrlUtils.thumbnail(shopSPEngine.getAvatar_address()), shopAvatarView);
                shopNameView.setText(shopSPEngine.getShop_name());
                String shopDesc = shopSPEngine.getShop_remark();
                shopDesc = StringUtils.isEmpty(shopDesc) ? "向您推荐一个店铺，扫一扫进来看看吧" : shopDesc;
                shopDescView.setText(shopDesc);
            }
        }, 500);

        // Waits for a layout pass that gives the QR view a non-zero width; passes where the width
        // is still 0 leave the listener registered so it fires again.
        qrCodeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = qrCodeView.getMeasuredWidth();
                if (w != 0) {
                    // The bitmap is made one sixth larger than the view using integer division: a
                    // width of 600 px gives 600 + 100 = 700, while 5 px gives 5 + 0 = 5.
                    int size = w + w / 6;
                    try {
                        Bitmap qrCode = QrCodeUtils.encodeQrCode(ShopSPEngine.getInstance().getShare_url(), BarcodeFormat.QR_CODE, size);
                        qrCodeView.setImageBitmap(qrCode);
                        // A null bitmap and a thrown exception both end in the same failure toast;
                        // the listener is removed in every case once the width is known, so
                        // generation is not retried.
                        if (qrCode == null) {
                            ToastUtils.showShort(getContext(), "店铺二维码生成失败");
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(getContext(), "店铺二维码生成失败");
                    }
                    qrCodeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.linear_outside:
            case R.id.iv_close:
                dismissWithAnimation();
                break;
            case R.id.tv_share_link:
                // Uses the older android.text.ClipboardManager API, which the clipboard system
                // service also implements; setText copies the share URL as plain text.
                ClipboardManager clipboard = (ClipboardManager) v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(ShopSPEngine.getInstance().getShare_url());
                ToastUtils.showShort(getContext(), "店铺链接已复制到粘贴板");
                break;
            // Swaps panels: the card slides in from the top while the options panel slides out and
            // is hidden, which decides what dismissWithAnimation later animates.
            case R.id.tv_share_qrcode:
                cardContainer.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
                cardContainer.startAnimation(animation);
                contentLayout.startAnimation(slideOutAnimation);
                contentLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_share_moment: {
                ShopSPEngine engine = ShopSPEngine.getInstance();
                // The title becomes the shop name inside the recommendation brackets, or the bare
                // recommendation word when the name is empty, and an empty remark gets a default
                // line; both share buttons build these same values and differ only in the last
                // flag passed to ShareHelper.
                String shopName = StringUtils.isEmpty(engine.getShop_name()) ? "店铺推荐" : String.format("店铺推荐【%s】", engine.getShop_name());
                String shopDesc = StringUtils.isEmpty(engine.getShop_remark()) ? "推荐一个有干货、有知识的店铺" : engine.getShop_remark();
                ShareHelper.shareCourseLink(getContext(), engine.getAvatar_address(), engine.getShare_url(), shopName, shopDesc, true);
                break;
            }
            case R.id.tv_save_pic:
                // Captures the card as it is currently drawn, so a poster saved before the 500 ms
                // fill or the QR generation lacks those parts.
                AppFileHelper.saveDrawingCache(findViewById(R.id.ll_card));
                break;
            case R.id.tv_share_shop: {
                ShopSPEngine engine = ShopSPEngine.getInstance();
                String shopName = StringUtils.isEmpty(engine.getShop_name()) ? "店铺推荐" : String.format("店铺推荐【%s】", engine.getShop_name());
                String shopDesc = StringUtils.isEmpty(engine.getShop_remark()) ? "推荐一个有干货、有知识的店铺" : engine.getShop_remark();
                ShareHelper.shareCourseLink(getContext(), engine.getAvatar_address(), engine.getShare_url(), shopName, shopDesc, false);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation();
    }

    private void dismissWithAnimation() {
        // Guard so only one slide-out and one delayed dismiss are ever scheduled.
        if (!dismissing) {
            dismissing = true;
            if (cardContainer.getVisibility() == View.VISIBLE) {
                cardContainer.startAnimation(slideOutAnimation);
                cardContainer.setVisibility(View.GONE);
            } else {
                contentLayout.startAnimation(slideOutAnimation);
                contentLayout.setVisibility(View.GONE);
            }
            // The 250 ms delay lets the slide-out animation play before the window is removed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ShopShareDialog.this.dismiss();
                }
            }, 250);
        }
    }
}
