/*
 * Shows a shop dashboard: name, sequence number, avatar, today's and monthly order counts, visit
 * count, course count, a performance dot and a VIP notice. All of these are read from ShopSPEngine
 * and the user info in SPEngine, never from a request result. onResume draws the stored values at
 * once and then calls DataRequestManager.loadShopInfo with this fragment, and onSuccess redraws
 * from storage the same way. Taps on registered views go through onClick, which maps the view id
 * to an activity to start or to the share dialog. The performance dot's state is kept both in the
 * dot view and in the stored user flag.
 */
package com.dralevo.fenxiao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CustomerManageActivity;
import com.dralevo.fenxiao.activity.PerformanceManagerActivity;
import com.dralevo.fenxiao.activity.PublicAccountsActivity;
import com.dralevo.fenxiao.activity.SalasManagerActivity;
import com.dralevo.fenxiao.activity.ShareGiftActivity;
import com.dralevo.fenxiao.activity.ShopCourseListActivity;
import com.dralevo.fenxiao.activity.ShopInfoActivity;
import com.dralevo.fenxiao.activity.TeacherTrainingActivity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.ShopShareDialog;

public class ShopFragment extends BaseFragment implements View.OnClickListener {


    ImageView shopBanner;
    LinearLayout headNameLayout;
    TextView shopNameText;
    TextView shopSeqText;
    TextView courseNumberText;
    RoundedImageView shopHeadImage;
    TextView shareShopText;
    TextView todayOrderText;
    TextView benyueSaleText;
    TextView visitTimesText;
    TextView saleManageText;
    TextView customerManageText;
    TextView promoteText;
    TextView teacherTrainingText;
    TextView publicAccountText;

    LinearLayout todayOrderLayout;
    LinearLayout benyueSaleLayout;
    LinearLayout totalOpenLayout;
    LinearLayout performanceLayout;
    RelativeLayout shopCourseLayout;

    private View performDotView;
    /**
     * This is the only view bound through ShopFragment_ViewBinding; every other field is looked up
     * by hand in initViews. showShopInfo dereferences it, so binding must happen before the first
     * resume.
     */
    @BindView(R.id.ll_vip_description)
    LinearLayout mLlVipDescription;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    protected void initViews() {

        // titleBar is not declared in this class, so it is an inherited field; assigning it here
        // is what lets initData configure it without a null reference.
        titleBar = (BaseTitleBar) findView(rootView,R.id.titlebar);
        shopBanner = (ImageView) findView(rootView,R.id.iv_shop_banner);
        headNameLayout = (LinearLayout) findView(rootView,R.id.ll_head_name);
        // These three are looked up under headNameLayout, not the root, so they must sit inside
        // ll_head_name in fragment_shop; if one is missing, the failure shows later at setText or
        // loadShopImage.
        shopHeadImage = (RoundedImageView)headNameLayout.findViewById(R.id.riv_shop_head);
        shopNameText =(TextView)headNameLayout.findViewById( R.id.tv_shop_name);
        shopSeqText =(TextView) headNameLayout.findViewById( R.id.tv_shop_seq);
        shareShopText =(TextView)findView(rootView, R.id.tv_share_shop);
        todayOrderText =(TextView)findView(rootView, R.id.tv_today_order);
        benyueSaleText =(TextView)findView(rootView, R.id.tv_benyue_sale);
        visitTimesText =(TextView)findView(rootView, R.id.tv_visit_time);
        courseNumberText = (TextView) findView(rootView,R.id.tv_shop_course_number);
        saleManageText =(TextView)findView(rootView, R.id.tv_sale_manage);
        customerManageText =(TextView)findView(rootView, R.id.tv_kehu_manage);
        promoteText =(TextView)findView(rootView, R.id.tv_tuijianjiameng);
        teacherTrainingText =(TextView)findView(rootView, R.id.tv_peixundaoshi);
        publicAccountText =(TextView)findView(rootView, R.id.tv_gongzonghao);
        todayOrderLayout = (LinearLayout)findView(rootView, R.id.ll_today_order);
        benyueSaleLayout = (LinearLayout)findView(rootView, R.id.ll_benyue_sale);
        totalOpenLayout = (LinearLayout)findView(rootView, R.id.ll_total_open);
        performanceLayout = (LinearLayout)findView(rootView, R.id.ll_xueyuanguanli);
        shopCourseLayout = (RelativeLayout)findView(rootView , R.id.rl_shop_course);
        performDotView = (View) findView(rootView,R.id.view_xueyuan_dot);

    }

    @Override
    protected void initData() {
        // An ARGB colour of 0 is fully transparent, so the banner behind the bar shows through.
        titleBar.setBackgroundColor(0);
        titleBar.setLeftToSearch(true);
        titleBar.setDividerColor(0);
        titleBar.setWhiteStyle(true);



    }

    @Override
    protected void initListeners() {
        // Every view registered here goes to the single onClick below; a view with no matching
        // case there falls to default and does nothing.
        headNameLayout.setOnClickListener(this);
        shareShopText.setOnClickListener(this);
        saleManageText.setOnClickListener(this);
        customerManageText.setOnClickListener(this);
        promoteText.setOnClickListener(this);
        teacherTrainingText.setOnClickListener(this);
        publicAccountText.setOnClickListener(this);
        todayOrderLayout.setOnClickListener(this);
        benyueSaleLayout.setOnClickListener(this);
        totalOpenLayout.setOnClickListener(this);
        performanceLayout.setOnClickListener(this);
        shopCourseLayout.setOnClickListener(this);

    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is supplied for this fragment.
        return null;
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        // The GrowingIO agent is told about every click first, before the id is dispatched.
        VdsAgent.onClick(this, view);
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_head_name:
                // Each case that opens a screen only builds the intent; the single startActivity
                // at the end starts it.
                intent = new Intent(getActivity() , ShopInfoActivity.class);
                break;

            case R.id.tv_share_shop:
                // A new dialog is built on the host activity on every tap and leaves intent null,
                // so nothing is started.
                ShopShareDialog shareDialog = new ShopShareDialog(getActivity());
                shareDialog.show();
                break;

            case R.id.tv_gongzonghao:
                intent = new Intent(getActivity() , PublicAccountsActivity.class);
                break;

            case R.id.tv_peixundaoshi:
                intent = new Intent(getActivity() , TeacherTrainingActivity.class);
                break;

            case R.id.ll_benyue_sale:
                break;

            case R.id.ll_today_order:
                break;

            case R.id.ll_total_open:
                break;

            case R.id.ll_xueyuanguanli:
                // Clears the dot on screen and in the stored user info. Without the stored write,
                // the next showShopInfo would show the dot again.
                performDotView.setVisibility(View.INVISIBLE);
                SPEngine.getSPEngine().getUserInfo().setPerformRedPointState(false);
                intent = new Intent(getActivity() , PerformanceManagerActivity.class);
                break;

            case R.id.tv_tuijianjiameng:
                intent = new Intent(getActivity() , ShareGiftActivity.class);
                break;

            case R.id.tv_kehu_manage:
                intent = new Intent(getActivity() , CustomerManageActivity.class);
                break;

            case R.id.tv_sale_manage:
                intent = new Intent(getActivity() , SalasManagerActivity.class);
                break;

            case R.id.rl_shop_course:
                intent = new Intent(getActivity() , ShopCourseListActivity.class);
                break;

            default:
                break;
        }
        // intent stays null for the dialog case and for cases that set nothing, and this check
        // keeps startActivity from receiving null.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showShopInfo() {
        // Makes no request: everything shown is whatever was last stored, so calling it before any
        // load shows stored or default values.
        ShopSPEngine shopSPEngine = ShopSPEngine.getInstance();

        shopNameText.setText(shopSPEngine.getShop_name());

        // The label is joined in code rather than taken from a resource, which is what the
        // SetTextI18n suppression covers.
        shopSeqText.setText("店铺序号:" + shopSPEngine.getShop_seq());

        // The avatar address is turned into a thumbnail URL first and loaded with this fragment as
        // the loader's lifecycle owner.
        ImageLoader.loadShopImage(this, ImageUrlUtils.thumbnail(shopSPEngine.getAvatar_address()), shopHeadImage);
        // Integer.toString is needed because setText(int) would treat the number as a string
        // resource id; a count of 3 passed directly would look up resource 3 instead of showing
        // "3".
        todayOrderText.setText(Integer.toString(shopSPEngine.getOrder_today()));

        benyueSaleText.setText(Integer.toString(shopSPEngine.getOrder_month()));

        visitTimesText.setText(Integer.toString(shopSPEngine.getVisit_times()));
        courseNumberText.setText(Integer.toString(shopSPEngine.getCourse_total()));

        // INVISIBLE rather than GONE keeps the dot's space in the layout, so showing or hiding it
        // does not shift the neighbouring views.
        if (SPEngine.getSPEngine().getUserInfo().isPerformRedPointState()) {
            performDotView.setVisibility(View.VISIBLE);
        } else {
            performDotView.setVisibility(View.INVISIBLE);
        }

        // An is_vip value of 1 hides the notice and collapses its space; any other value,
        // including 0, shows it.
        mLlVipDescription.setVisibility(SPEngine.getSPEngine().getUserInfo().getIs_vip() == 1? View.GONE : View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored values are drawn before the load starts, so the screen is filled while
        // loadShopInfo runs instead of staying blank.
        showShopInfo();
        DataRequestManager.getInstance().loadShopInfo(this , false);
    }

    @Override
    public void onSuccess(int eventCode, String method, Object result) {
        super.onSuccess(eventCode, method, result);
        // The result argument is not read: each success, whatever its eventCode or method, just
        // redraws from storage.
        showShopInfo();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventEntity entity) {
        // Shows the dot without storing the state, so the next showShopInfo resets the dot from the
        // stored flag.
        if ("achievement".equals(entity.key)) {
            performDotView.setVisibility(View.VISIBLE);
        }
    }
}
