/*
 * Bottom-sheet share dialog for one course. The constructor stores the course, lecturer and reward
 * data, and onCreate routes each listed button to the single onClick handler and slides the
 * options panel in. A fillCard call, delayed by 500 ms, then puts the title, the cover image and a
 * QR code of the course link on the poster card. The QR button swaps the options panel for that
 * card, which can then be saved as an image. The close button, a click on the outer layout and the
 * back key all go through dismissWithAnimation, which slides out whichever panel is showing before
 * closing.
 */
package com.dralevo.fenxiao.widgets;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.QrCodeUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.WeightRelativeLayout;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.BuyWebActivity;
import com.dralevo.fenxiao.helper2.ShareHelper;

public class CourseShareDialog extends BaseDialog implements android.view.View.OnClickListener {
    private TextView titleView;
    private ImageView qrCodeView;
    private LinearLayout contentLayout;
    private LinearLayout cardContainer;
    /**
     * Amount the sharer earns per purchase, shown with two decimals and only when rewardType is
     * non-zero.
     */
    private float earnAmount;
    private String courseLink, courseTitle, courseImageUrl;
    private String lecturerName, lecturerRemark;
    /**
     * Zero means a free course, which hides the earnings label and shows the free-course text; any
     * other value shows the amount.
     */
    private int rewardType;
    private ImageView courseImage;
    /**
     * Loaded once in the constructor and reused: slide-in plays on open, slide-out whenever a
     * panel is hidden.
     */
    private Animation slideInAnimation, slideOutAnimation;
    /**
     * Chooses the share description: series wording when true, single-lesson wording when false.
     */
    private boolean isPremium;

    public CourseShareDialog(Context context, float earnAmount, String courseLink, String lecName, String lecRemark,
                             String courseTitle, String courseImageUrl, int rewardType, boolean isPremium) {
        super(context, R.style.shareDialog);

        this.isPremium = isPremium;

        lecturerName = lecName;
        lecturerRemark = lecRemark;

        this.earnAmount = earnAmount;
        this.courseLink = courseLink;

        this.courseImageUrl = courseImageUrl;
        this.courseTitle = courseTitle;
        this.rewardType = rewardType;

        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_course);

        // Clicks on this outer layout itself are routed to onClick and close the dialog.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_outside);
        contentLayout = (LinearLayout) linearLayout.findViewById(R.id.ll_content);
        TextView tvEarnMoney = (TextView) contentLayout.findViewById(R.id.tv_earn_money);
        TextView desc = (TextView) contentLayout.findViewById(R.id.tv_desc);
        TextView shareCourse = (TextView) contentLayout.findViewById(R.id.tv_share_course);
        TextView shareLink = (TextView) contentLayout.findViewById(R.id.tv_share_link);
        TextView shareQrcode = (TextView) contentLayout.findViewById(R.id.tv_share_qrcode);
        TextView shareMoment = (TextView) contentLayout.findViewById(R.id.tv_share_moment);
        ImageView close = (ImageView) contentLayout.findViewById(R.id.iv_close);

        // Holds the poster card (title, cover image, QR code) that the save button captures; the
        // QR button makes it visible.
        cardContainer = (LinearLayout) linearLayout.findViewById(R.id.ll_card_container);
        TextView savePic = (TextView) cardContainer.findViewById(R.id.tv_save_pic);
        WeightRelativeLayout llCard = (WeightRelativeLayout) cardContainer.findViewById(R.id.ll_card);
        titleView = (TextView) llCard.findViewById(R.id.tv_course_title);
        qrCodeView = (ImageView) llCard.findViewById(R.id.iv_qrcode);
        courseImage = (ImageView) findViewById(R.id.iv_course_image);

        //老师信息栏
        TextView lecName = (TextView) findViewById(R.id.tv_lecturer_name);
        TextView lecRemark = (TextView) findViewById(R.id.tv_lecturer_remark);
        View viewDot = (View) findViewById(R.id.view_dot);

        close.setOnClickListener(this);
        shareMoment.setOnClickListener(this);
        shareCourse.setOnClickListener(this);
        shareLink.setOnClickListener(this);
        shareQrcode.setOnClickListener(this);
        savePic.setOnClickListener(this);
        linearLayout.setOnClickListener(this);

        contentLayout.startAnimation(slideInAnimation);

        if (rewardType == 0) {
            tvEarnMoney.setVisibility(View.GONE);
            desc.setText("将该免费的课程推荐给更多用户吧");
        } else {
            String amount = AppUtils.formatDecimal(earnAmount, 2);
            tvEarnMoney.setVisibility(View.VISIBLE);
            tvEarnMoney.setText(String.format("赚%s", amount));

            String content = "只要您的好友通过您的链接购买此课程，您就能赚到至少" + amount + "元利润";
            SpannableString spannableString = new SpannableString(content);
            ForegroundColorSpan highLightSpan = new ForegroundColorSpan(0xFFFE5252);
            // The highlight covers exactly the amount: start is the length of the fixed prefix and
            // end adds the amount's length, so for an amount of "12.50" it spans the five
            // characters right after the prefix and leaves the trailing currency word uncoloured.
            int start = "只要您的好友通过您的链接购买此课程，您就能赚到至少".length();
            int end = "只要您的好友通过您的链接购买此课程，您就能赚到至少".length() + amount.length();
            spannableString.setSpan(highLightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            desc.setText(spannableString);
        }

        //延迟后填充卡片
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fillCard();
            }
        }, 500);

        // Users whose is_vip value is 1 get no upsell header; everyone else sees it, and its
        // button opens the membership web page and closes this dialog.
        if (SPEngine.getSPEngine().getUserInfo().getIs_vip() == 1) {
            findViewById(R.id.ll_header).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_vip).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    BuyWebActivity.launch(getContext(), SPEngine.getSPEngine().getInvite_join_web_url());
                    dismiss();
                }
            });
        }
        //赋值老师信息 并根据是否空决定是否显示
        lecName.setText(lecturerName);
        lecRemark.setText(lecturerRemark);
        // Each lecturer line is hidden when its text is null or empty; the dot separator follows
        // the remark, so a name with no remark shows no dot.
        lecName.setVisibility(TextUtils.isEmpty(lecturerName) ? View.GONE : View.VISIBLE);
        lecRemark.setVisibility(TextUtils.isEmpty(lecturerRemark) ? View.GONE : View.VISIBLE);
        viewDot.setVisibility(TextUtils.isEmpty(lecturerRemark) ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes into views looked up in onCreate, so it must run after onCreate; the QR bitmap is
     * encoded at 300 dp converted to pixels for the current screen density.
     */
    final void fillCard() {
        titleView.setText(courseTitle);
        ImageLoader.loadPlaceholderImage(courseImage.getContext(), courseImageUrl, courseImage);
        // If encoding throws, the exception is dropped and the QR view keeps whatever image it
        // already had.
        try {
            Bitmap qrCode = QrCodeUtils.encodeQrCode(courseLink, BarcodeFormat.QR_CODE, DensityUtils.dp2px(getContext(), 300.0F));
            qrCodeView.setImageBitmap(qrCode);
        } catch (Exception e) {
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Every listener set in onCreate except the upsell button lands here; ids not listed do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_share_link:
                ClipboardManager clipboard = (ClipboardManager) v.getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip has no label; only the course link text is copied.
                ClipData clip = ClipData.newPlainText(null, courseLink);
                clipboard.setPrimaryClip(clip);
                ToastUtils.showShort(getContext(), "课程链接已复制到粘贴板");
                break;
            // Swaps panels: the card slides in from the top while the options panel slides out and
            // is hidden, so a later dismiss animates the card instead.
            case R.id.tv_share_qrcode:
                cardContainer.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.top_in);
                cardContainer.startAnimation(animation);
                contentLayout.startAnimation(slideOutAnimation);
                contentLayout.setVisibility(View.GONE);
                break;
            case R.id.iv_close:
            case R.id.linear_outside:
                dismissWithAnimation();
                break;
            // The moments and course buttons send the same image, link, title and description and
            // differ only in the last flag passed to ShareHelper.
            case R.id.tv_share_moment: {
                String description = isPremium ? "推荐您一套超值系列课程，点击进来看看吧！" : "推荐您一节教学课程，点击进来看看吧！";
                ShareHelper.shareCourseLink(getContext(), courseImageUrl, courseLink, courseTitle, description, true);
                break;
            }
            case R.id.tv_save_pic:
                // Captures the card as it is currently drawn, so a poster saved before fillCard
                // and the image load have finished lacks those parts.
                AppFileHelper.saveDrawingCache(findViewById(R.id.ll_card));
                break;
            case R.id.tv_share_course: {
                String description = isPremium ? "推荐您一套超值系列课程，点击进来看看吧！" : "推荐您一节教学课程，点击进来看看吧！";
                ShareHelper.shareCourseLink(getContext(), courseImageUrl, courseLink, courseTitle, description, false);
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation();
    }

    /**
     * Animates out whichever panel is visible, then waits 250 ms so the slide-out can play before
     * the dialog closes; each call posts its own delayed dismiss.
     */
    private void dismissWithAnimation() {
        if (cardContainer.getVisibility() == View.VISIBLE) {
            cardContainer.startAnimation(slideOutAnimation);
            cardContainer.setVisibility(View.GONE);
        } else {
            contentLayout.startAnimation(slideOutAnimation);
            contentLayout.setVisibility(View.GONE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CourseShareDialog.this.dismiss();
            }
        }, 250);
    }
}
