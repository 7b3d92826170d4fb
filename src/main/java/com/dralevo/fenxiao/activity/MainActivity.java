/*
 * Hosts the four tab fragments in fl_main_content and keeps every created one alive, hiding those
 * not selected. On start it selects tab 0, fetches the shared config, and asks for the extension
 * index, whose reply under request code 310 opens a share dialog. Back presses go through a
 * two-step exit that finishes the tracked activities.
 */
package com.dralevo.fenxiao.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.TipImageView;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommonInfoEntity;
import com.dralevo.fenxiao.engine.entity.ExtensionListEntity;
import com.dralevo.fenxiao.fragment.DiscoverFragment;
import com.dralevo.fenxiao.fragment.HomeGroupFragment;
import com.dralevo.fenxiao.fragment.MyInfoFragment;
import com.dralevo.fenxiao.fragment.ShopFragment;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.ExtensionShareDialog;

/**
 * 主页：底部四个标签（首页、发现、店铺、我的）。A tab's fragment is added the first time it is chosen
 * (tagged "tab" + index); switching shows it and hides the others.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Icon of the "我的" tab; MyInfoFragment shows its red point here.
     */
    public TipImageView myInfoTipImage;

    /**
     * Tab views in index order: 0 home, 1 discover, 2 shop, 3 my. The index is also the createTab
     * case and the fragment tag suffix.
     */
    View[] tabViews;
    /**
     * -1 means no tab yet, so the first switchTab(0) passes the equality check.
     */
    int currentTab = -1;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and only shows the
     * toast.
     */
    long lastBackPressTime;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        tabViews = new View[]{findView(R.id.ll_tab_home), findView(R.id.ll_tab_discover),
                findView(R.id.ll_tab_shop), findView(R.id.ll_tab_my)};
        myInfoTipImage = findView(R.id.iv_tab_my);
    }

    @Override
    protected void initData() {
        switchTab(0);
        Injection.providePublicRepository().getCommonConfig()
                .observeOn(Injection.provideScheduler().ui())
                .subscribe(MainResultConsumer.getInstance(), MainErrorConsumer.create(this));
        ApiProvider.getDistributerApi().getExtensionIndex(this, null);
    }

    @Override
    protected void initListeners() {
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Compares view identity against each tab; a view that is not a tab changes nothing.
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == v) {
                switchTab(i);
            }
        }
    }

    /**
     * Index 3, and any value outside 0 to 2, gives MyInfoFragment.
     */
    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new HomeGroupFragment();
            case 1:
                return new DiscoverFragment();
            case 2:
                return new ShopFragment();
            default:
                return new MyInfoFragment();
        }
    }

    /**
     * Example: going from tab 0 to tab 2 for the first time hides tab 0's fragment, skips tabs 1
     * and 3, which have none, and creates and adds tab 2's. Going back to 0 later only shows it
     * and hides tab 2's. Lookup is by tag, so a tab's fragment is never added twice.
     */
    void switchTab(int index) {
        if (index == currentTab) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabViews.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab" + i);
            tabViews[i].setSelected(i == index);
            if (i == index && fragment == null) {
                transaction.add(R.id.fl_main_content, createTab(i), "tab" + i);
            } else if (i == index) {
                transaction.show(fragment);
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // currentTab changes only after the commit, so a repeated tap on the same tab returns
        // early without a transaction.
        transaction.commit();
        currentTab = index;
    }

    /**
     * Keeps the shared config that other screens read: the invite page and its share background.
     */
    static void saveCommonConfig(BaseEntity<CommonInfoEntity> entity) {
        // A failed reply, or one without config_info, leaves the stored values untouched; each
        // value is stored only when its holder is present.
        if (!entity.isSuccess() || entity.res_data == null || entity.res_data.config_info == null) {
            return;
        }
        CommonInfoEntity.CommonInfoBean config = entity.res_data.config_info;
        if (config.invite_join_web_url != null) {
            SPEngine.getSPEngine().setInvite_join_web_url(config.invite_join_web_url.config_value);
        }
        if (config.join_share_web_bg_url != null) {
            SPEngine.getSPEngine().setJoin_share_web_bg_url(config.join_share_web_bg_url.config_value);
        }
    }

    /**
     * Only logs the error; nothing is stored or shown.
     */
    void onCommonConfigFailed(Throwable error) {
        LogUtils.log("getCommonConfig failed:" + error);
    }

    /**
     * The newest promotion (request 310) shows once the main screen opens.
     */
    @Override
    public void onSuccess(int requestCode, String message, Object entity) {
        super.onSuccess(requestCode, message, entity);
        // isFinishing keeps a dialog from opening on a closing activity; only the first entry of
        // the list is shown.
        if (310 == requestCode && entity != null && !isFinishing()) {
            ExtensionListEntity extension = (ExtensionListEntity) entity;
            if (extension.isSuccess() && extension.res_data != null && !ListUtils.isEmpty(extension.res_data.extension_info_list)) {
                new ExtensionShareDialog(this, extension.res_data.extension_info_list.get(0)).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms leaves the app.
        if (currentTime - lastBackPressTime > 2000) {
            ToastUtils.showShort(this, "再按一次退出");
            lastBackPressTime = currentTime;
        } else {
            // exitApp finishes every activity that ActivityStack holds.
            MyApplication.getInstance().exitApp();
        }
    }
}
