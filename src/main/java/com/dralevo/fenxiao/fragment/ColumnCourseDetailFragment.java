/*
 * Shows one column course as a list: a header with cover, title tag, price, earnings and lecturer,
 * then rows of sub-courses, then a status footer. The intent's is_show_detail flag picks the mode.
 * Detail mode inflates the description block and a bottom bar with distribute, buy and add-to-shop
 * buttons, then requests the column detail. Catalog mode hides the price, inflates a link back to
 * the detail screen, and requests the catalog. Views built in createView are used by initData and
 * bindListeners. Server replies come back through onServerResult keyed by event number: the first
 * page fills courseData and binds the header, later pages are appended, and payment and shop
 * changes update the buttons.
 */
package com.dralevo.fenxiao.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.text.SpanTextBuilder;
import com.dralevo.core.text.TagSpan;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.DimenUtil;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtil;
import com.dralevo.core.util.Logger;
import com.dralevo.core.util.NumberFormatter;
import com.dralevo.core.util.ToastUtil;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.activity.VodAudioActivity;
import com.dralevo.fenxiao.activity.VodVideoActivity;
import com.dralevo.fenxiao.adapter.ColumnCourseAdapter;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.CourseEngine;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.ColumnCourseDetailEntity;
import com.dralevo.fenxiao.engine.entity.SubCourse;
import com.dralevo.fenxiao.engine.entity.SubCourseEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.ui.PayDialog;
import com.dralevo.fenxiao.ui.ShareDialog;

import java.util.List;

/**
 * 图文模式课程详情页面 (或课程目录)
 */
public class ColumnCourseDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the header and footer added in createView, with the adapter's sub-course rows in
     * between.
     */
    ListView listView;

    View footerView;

    /**
     * Shows the end-of-list text once a short page comes back.
     */
    TextView footerText;

    View headerView;

    ImageView coverImage;

    TextView titleText;

    TextView priceText;

    TextView earnHintText;

    TextView earnMoneyText;

    ImageView mediaTestIcon;

    //期数
    TextView circleText;

    //多少人订阅
    TextView subscribeCountText;

    //课程更新状态
    TextView updateStatusText;

    RoundedImageView headImage;

    TextView lecturerNameText;

    TextView lecturerTitleText;

    TextView lecturerRemarkText;

    TextView descText;

    TextView targetUserText;

    TextView buyNoticeText;


    /**
     * Comes from the server's c_course_info_list. It is passed to the adapter by reference and
     * extended in place when more pages arrive.
     */
    List<SubCourse> subCourses;

    /**
     * Read from the intent extra "course_id" and used for every request and navigation in this
     * screen.
     */
    String courseId;

    /**
     * Null until the first successful 108/110 result. onClick ignores taps while it is null.
     */
    ColumnCourseDetailEntity.ColumnCourseDetailResData courseData;

    ColumnCourseAdapter adapter;

    /**
     * Created in initData, and its switch has no cases. onDestroy clears any pending messages.
     */
    Handler handler;

    /**
     * Fixed at createView. The description views, bottomBar and the three bottom buttons are only
     * assigned when this is true.
     */
    boolean showDetail;

    /**
     * Exists only in detail mode. It stays invisible until bindCourseInfo has data to show.
     */
    LinearLayout bottomBar;

    LinearLayout priceContainer;

    TextView distributeButton;
    TextView buyButton;
    TextView addShopButton;
    /**
     * Non-null while a pay dialog is showing. This blocks a second dialog, and the dismiss
     * listener resets it.
     */
    PayDialog payDialog;
    /**
     * Created on the first buy tap that reaches the payment path. Event 11 then uses it to send
     * the pay request.
     */
    IWXAPI wxApi;

    /**
     * Assigned only in catalog mode, so it stays null in detail mode; bindListeners checks for
     * that.
     */
    TextView gotoDetailText;


    /**
     * Set when a page comes back shorter than expected; case 109 reads it to set the footer text.
     */
    boolean allLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_column_course_detail, null);
        listView = (ListView) view.findViewById(R.id.listview);
        headerView = inflater.inflate(R.layout.head_column_course, null);
        priceContainer = (LinearLayout) headerView.findViewById(R.id.ll_price_container);
        Intent intent = getActivity().getIntent();
        courseId = intent.getStringExtra("course_id");
        // Defaults to catalog mode when the extra is absent.
        showDetail = intent.getBooleanExtra("is_show_detail", false);

        mediaTestIcon = (ImageView) headerView.findViewById(R.id.iv_media_test);
        if (showDetail) {
            ViewStub viewStub = (ViewStub) headerView.findViewById(R.id.view_stub_detail);
            viewStub.inflate();

            lecturerRemarkText = (TextView) headerView.findViewById(R.id.tv_lecturer_remark);
            descText = (TextView) headerView.findViewById(R.id.tv_desc);
            targetUserText = (TextView) headerView.findViewById(R.id.tv_target_user);
            buyNoticeText = (TextView) headerView.findViewById(R.id.tv_buy_notice);
            // This stub lives in the fragment layout, not the header, so it is looked up on view.
            ViewStub bottomBarStub = (ViewStub) view.findViewById(R.id.view_stub_bottom_tab);
            bottomBarStub.inflate();
            bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_btn);
            // Hidden until bindCourseInfo runs, so the buttons cannot be used before courseData
            // exists.
            bottomBar.setVisibility(View.INVISIBLE);
            bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_btn);
            distributeButton = (TextView) bottomBar.findViewById(R.id.tv_distribute);
            buyButton = (TextView) bottomBar.findViewById(R.id.tv_buy);
            addShopButton = (TextView) bottomBar.findViewById(R.id.tv_add_shop);
        } else {
            // Catalog mode shows no price block; the rest of the header is shared with detail
            // mode.
            priceContainer.setVisibility(View.GONE);
            ViewStub viewStub1 = (ViewStub) headerView.findViewById(R.id.view_stub_1);
            viewStub1.inflate();
            gotoDetailText = (TextView) headerView.findViewById(R.id.tv_goto_detail);
        }
        // Hidden in both modes at first. In detail mode, bindCourseInfo shows it once sub-courses
        // are present.
        mediaTestIcon.setVisibility(View.GONE);//试听

        coverImage = (ImageView) headerView.findViewById(R.id.iv_cover);//封面
        titleText = (TextView) headerView.findViewById(R.id.tv_course_title);//标题
        priceText = (TextView) headerView.findViewById(R.id.tv_course_price);//价格
        earnHintText = (TextView) headerView.findViewById(R.id.tv_earn_hint);//您可赚hint
        earnMoneyText = (TextView) headerView.findViewById(R.id.tv_earn_money);//您可赚
        circleText = (TextView) headerView.findViewById(R.id.tv_circle);//期数
        subscribeCountText = (TextView) headerView.findViewById(R.id.tv_dingyue_renshu);//订阅人数
        updateStatusText = (TextView) headerView.findViewById(R.id.tv_update_status);//课程更新状态

        lecturerNameText = (TextView) headerView.findViewById(R.id.tv_lecturer_name);//主播名字
        lecturerTitleText = (TextView) headerView.findViewById(R.id.tv_lecturer_title);//主播标题
        headImage = (RoundedImageView) headerView.findViewById(R.id.riv_head);//主播头像


        footerView = inflater.inflate(R.layout.footer_column_detail, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer_content);

        // Header and footer are added here, before initData sets the adapter. Older platform
        // versions require that order for ListView headers.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        return view;
    }

    @Override
    protected void initData() {
        // Starts with no data; setData fills it after the first page arrives.
        adapter = new ColumnCourseAdapter(getActivity(), null);
        listView.setAdapter(adapter);

        // Every path through onServerResult and onServerError dismisses this.
        showLoading();
        if (showDetail) {
            // Both requests pass 10, which is the same count case 108/110 compares against to
            // decide whether the list is complete.
            CourseEngine.getCourseApi().requestColumnDetail(this, courseId, 10);
        } else {
            CourseEngine.getCourseApi().requestColumnCatalog(this, courseId, 10);
        }

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Stops message handling once the fragment is detached or has no activity.
                if (ColumnCourseDetailFragment.this.isDetached() || getActivity() == null) {
                    return;
                }

                switch (msg.what) {

                }
            }
        };
        // Sent on every initData, with null where the other requests pass this fragment.
        CourseEngine.getCourseApi().reportCourseView(null, courseId);
    }

    @Override
    protected void bindListeners() {
        mediaTestIcon.setOnClickListener(this);
        // The three bottom buttons exist only in detail mode, so they are wired only then.
        if (showDetail) {
            distributeButton.setOnClickListener(this);
            buyButton.setOnClickListener(this);
            addShopButton.setOnClickListener(this);
        }
        if (gotoDetailText != null) {
            gotoDetailText.setOnClickListener(this);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row click only passes the event to VdsAgent; it has no other effect.
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });
    }

    /**
     * Requires courseData to be set. It is called right after a successful 108/110 result.
     */
    private void bindCourseInfo() {
        setTitleWithTag();

        ColumnCourseDetailEntity.ColumnCourseDetailBean course_info = courseData.course_info;
        ImageLoader.loadCover(this, course_info.course_url, coverImage);
        priceText.setText("¥" + NumberFormatter.format(course_info.course_price, 2));

        earnMoneyText.setText("¥" + NumberFormatter.format(courseData.distributer_income, 2));
        subscribeCountText.setText(course_info.sale_total + "人订阅");
        String str_update_type = course_info.update_type;
        // update_type "2" shows the cycle text. Any other value shows the lesson count, e.g. count
        // 12 gives "学期:12节".
        if ("2".equals(str_update_type)) {
            circleText.setText("学期:" + course_info.cycle);
        } else {
            circleText.setText(String.format("学期:%d节", course_info.count));
        }
        updateStatusText.setText(course_info.getUpdateStatusDesc());
        ImageLoader.loadAvatar(this, ImageUrlUtil.getSizedUrl(course_info.lecturer_avatar_address, 80), headImage);
        lecturerNameText.setText(course_info.lecturer_name);
        lecturerTitleText.setText(course_info.lecturer_title);

        if (showDetail) {
            lecturerRemarkText.setText(course_info.lecturer_remark);

            descText.setText(course_info.course_remark);
            targetUserText.setText(course_info.target_user);
            buyNoticeText.setText(course_info.buy_tips);
        }

        if (showDetail) {
            bottomBar.setVisibility(View.VISIBLE);

            // Once the user has joined the course, only a watch button remains. Distribute, its
            // divider and add-to-shop are hidden.
            if (courseData.course_info.is_join_course == 1) {
                buyButton.setText("观看");
                distributeButton.setVisibility(View.GONE);
                //分割线
                getView().findViewById(R.id.view_bottom_divider).setVisibility(View.GONE);
                //加入我的店铺
                addShopButton.setVisibility(View.GONE);
            } else {
                // %.2f rounds to two decimals, e.g. 3.5 becomes "分销（赚3.50）".
                distributeButton.setText(String.format("分销（赚%.2f）", courseData.distributer_income));
                // A bought course shows watch; an unbought one shows buy only when status is 0.
                // Any other status marks it as delisted and disables the button.
                if (1 == courseData.is_bought) {
                    buyButton.setText("观看");
                } else if (course_info.status == 0) {
                    buyButton.setText("购买");
                } else {
                    buyButton.setText("已下架");
                    buyButton.setEnabled(false);
                }

                refreshShopButton();
            }

            // The trial icon shows only when there is at least one sub-course. course_type 1 gets
            // one icon, and any other type gets the other.
            if (subCourses != null && subCourses.size() > 0) {
                mediaTestIcon.setVisibility(View.VISIBLE);
                if (1 == course_info.course_type) {
                    mediaTestIcon.setImageResource(R.mipmap.icon_kechengxiangqing_shibo);
                } else {
                    mediaTestIcon.setImageResource(R.mipmap.icon_kechengxiangqing_shiting);
                }
            }
        }
        }

    private void refreshShopButton() {
        // Reads the app-wide shop course set, which case 201 keeps up to date.
        if (MyApplication.getInstance().isShopCourse(courseData.course_info.course_id)) {
            addShopButton.setText("已加入");
        } else {
            addShopButton.setText("加店铺");
        }
    }

    /**
     * 加上语音/视频标签的标题
     */
    private void setTitleWithTag() {

        int cornerRadius = DimenUtil.dp2px(getActivity(), 2);
        int padding = DimenUtil.dp2px(getActivity(), 6);
        int border_stroke = DimenUtil.dp2px(getActivity(), 1);
        if (courseData.course_info.course_type == 0) {
            int color = getResources().getColor(R.color.main_orange);
            TagSpan tagSpan = new TagSpan("语音", color, 10, Typeface.NORMAL)
                    .setBorder(color, border_stroke).setCornerRadius(cornerRadius).setPaddingLeft(padding).setPaddingRight(padding).setMargin(2);
            SpanTextBuilder sb = new SpanTextBuilder(titleText.getContext(), titleText);
            sb.appendSpan(tagSpan).append("  ").append(courseData.course_info.course_title);
            titleText.setText(sb.build());
        } else {
            int color = getResources().getColor(R.color.main_blue);
            TagSpan tagSpan = new TagSpan("视频", color, 10, Typeface.NORMAL)
                    .setBorder(color, border_stroke).setCornerRadius(cornerRadius).setPaddingLeft(padding).setPaddingRight(padding).setMargin(2);
            SpanTextBuilder sb = new SpanTextBuilder(titleText.getContext(), titleText);
            sb.appendSpan(tagSpan).append("  ").append(courseData.course_info.course_title);
            titleText.setText(sb.build());
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Ignores every tap until the first page of data has been bound.
        if (courseData == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_distribute:
                // Status 1 is treated as delisted for both distribute and add-to-shop.
                if (courseData.course_info.status == 1) {
                    ToastUtil.showToast(getActivity(), "该课程已下架");
                    return;
                }
                ColumnCourseDetailEntity.ColumnCourseDetailBean course_info = courseData.course_info;
                ShareDialog dialog = new ShareDialog(getContext(), courseData.distributer_income, course_info.share_url, course_info.course_duration, course_info.course_title, course_info.course_url, course_info.charge_type);
                dialog.show();
                break;
            case R.id.tv_buy:
                // The payment path runs only when the user has neither bought nor joined the
                // course; otherwise the tap opens playback.
                if (courseData.is_bought != 1 && courseData.course_info.is_join_course != 1) {//未购买状态

                    // Only one pay dialog may be open at a time.
                    if (payDialog != null) {
                        return;
                    }
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(getActivity(), null);
                        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
                    }
                    // Checks for the app before showing the dialog, so the user never picks a
                    // payment that cannot run.
                    if (!wxApi.isWXAppInstalled()) {
                        ToastUtil.showToast(getActivity(), "请先安装微信");
                        return;
                    }
                    // The dialog's button requests an order; the reply arrives as event 11 in
                    // onServerResult.
                    payDialog = new PayDialog(getActivity(), courseData.course_info.course_price, new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            showLoading();
                            //微信支付
                            CourseEngine.getPayApi().createWxPayOrder(ColumnCourseDetailFragment.this, "0",  ColumnCourseDetailFragment.this.courseId, null);
                        }
                    });
                    // Clearing the field on dismiss lets the next buy tap open a fresh dialog.
                    payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            payDialog = null;
                        }
                    });
                    payDialog.show();
                    return;
                }
                // The same course_type rule as the title tag: 0 opens the audio player, and
                // anything else opens the video player.
                if (courseData.course_info.course_type == 0) {
                    VodAudioActivity.start(getActivity(), courseId, true,true);
                }else{
                    VodVideoActivity.start(getActivity(), courseId, true, true);
                }
                break;
            case R.id.tv_add_shop:
                if (courseData.course_info.status == 1) {
                    ToastUtil.showToast(getActivity(), "该课程已下架");
                    return;
                }
                showLoading();
                // Sends "1" to remove when the course is already in the shop and "0" to add it.
                // Case 201 then updates the local set from the same membership check.
                if (MyApplication.getInstance().isShopCourse(courseId)) {
                    //下架
                    CourseEngine.getShopApi().updateShopCourse(this, courseId, "1");
                } else {
                    //加入当前用户的店铺
                    CourseEngine.getShopApi().updateShopCourse(this, ColumnCourseDetailFragment.this.courseId, "0");
                }
                break;
            case R.id.tv_goto_detail:
                // Finishes the current activity first, then starts the detail screen for the same
                // course with the same activity reference.
                getActivity().finish();
                CourseDetailActivity.start(getActivity(), courseId, false, true, true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued messages so none reach a destroyed fragment.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onServerResult(int event, String action, Object data) {
        super.onServerResult(event, action, data);
        // Runs for every event, so each case can return early without leaving the spinner up.
        dismissLoading();

        switch (event) {
            // On success, the local state is flipped from the membership at reply time: removal
            // decrements the stored count, and addition increments it. The full id set is then
            // saved and the button label refreshed.
            case 201://上下架操作的结果
                dismissLoading();
                if (data != null) {
                    BaseEntity baseEntity = (BaseEntity) data;
                    if (baseEntity.isSuccess()) {
                        if (MyApplication.getInstance().isShopCourse(courseId)) {
                            ToastUtil.showMessage("下架成功");
                            MyApplication.getInstance().removeShopCourse(courseId);
                            ShopSPEngine.getInstance().reduceOneCourseTotal();
                        } else {
                            ToastUtil.showMessage("上架成功");
                            MyApplication.getInstance().addShopCourse(courseId);
                            ShopSPEngine.getInstance().addOneCourseTotal();
                        }
                        ShopSPEngine.getInstance().setShopCourseids(MyApplication.getInstance().getShopCourseIds());
                        refreshShopButton();
                    }
                }
                break;
            case 108:
            // Both events carry a ColumnCourseDetailEntity and are handled as the first page.
            case 110:

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (data != null) {
                    ColumnCourseDetailEntity columnCourseDetailEntity = (ColumnCourseDetailEntity) data;
                    if (columnCourseDetailEntity.isSuccess()) {
                        // Replaces both the header data and the row list. On failure the previous
                        // values stay and only a toast is shown.
                        courseData = columnCourseDetailEntity.res_data;
                        subCourses = courseData.c_course_info_list;
                        bindCourseInfo();
                        adapter.setData(subCourses);
                    } else {
                        ToastUtil.showToast(getActivity(), columnCourseDetailEntity.msg);
                    }

                    // A page under 10 items means the list is complete. Example: 7 items set
                    // allLoaded and show "全部课程加载完毕", while null or 0 items show "还没有相关课程".
                    if (subCourses == null || subCourses.size() < 10) {
                        allLoaded = true;
                        if (subCourses == null || subCourses.size() == 0) {
                            footerText.setText("还没有相关课程");
                        } else {
                            footerText.setText("全部课程加载完毕");
                        }
                    }
                }
                break;
            // Appends a further page to the existing list. A page under 20 items, or an empty one,
            // marks everything loaded; e.g. 15 items are appended and allLoaded is set.
            case 109:
                if (data != null) {
                    SubCourseEntity subCourseEntity = (SubCourseEntity) data;
                    if (subCourseEntity.isSuccess()) {
                        List<SubCourse> moreData = subCourseEntity.res_data.c_course_info_list;
                        if (moreData == null || moreData.size() <= 0) {
                            allLoaded = true;
                        } else {
                            subCourses.addAll(moreData);
                            if (moreData.size() < 20) {
                                allLoaded = true;
                            }
                        }

                    }
                    // Refreshes the adapter whether or not the page succeeded, since subCourses
                    // was changed in place.
                    adapter.setData(subCourses);
                    if (allLoaded) {
                        footerText.setText("全部课程加载完毕");
                    }
                }
                break;
            case 11://微信支付
                WXPayEntity pay_data = (WXPayEntity) data;
                dismissLoading();
                // Stops with a toast when there is no reply or the order failed.
                if (pay_data == null || !pay_data.isSuccess()) {
                    ToastUtil.showToast(getActivity(), "生成支付订单失败");
                    return;
                }
                WXPayEntity.WXPayBean res_data = pay_data.res_data;
                Logger.log("pay bean:" + res_data);
                if (payDialog != null) {
                    // Dismissing triggers the dismiss listener, which resets payDialog.
                    payDialog.dismiss();
                }
                // Each request field is copied straight from the server's order reply, including
                // its signature.
                PayReq req = new PayReq();
                req.appId = "WX_PAY_APP_ID_PLACEHOLDER";
                req.partnerId = res_data.partnerid;
                req.prepayId = res_data.prepayid;
                req.nonceStr = res_data.nonceStr;
                req.timeStamp = res_data.timeStamp;
                req.packageValue = res_data.packageValue;
                req.sign = res_data.paySign;
                // In this file the order request is only sent from the pay dialog, which opens
                // only after wxApi has been created.
                wxApi.sendReq(req);
                break;
        }
    }

    @Override
    public void onServerError(int event, String action) {
        super.onServerError(event, action);
        // Clears the spinner on failure; no other state is changed.
        dismissLoading();
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        if ("wx_pay".equals(event.key)) {
            if ("wx_pay_success".equals(event.value)) {
                courseData.is_bought = 1;
                if (buyButton != null) {
                    buyButton.setText("观看");
                }
            }
        }
    }
}
