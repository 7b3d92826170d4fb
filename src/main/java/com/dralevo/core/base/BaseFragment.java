/*
 * Base for the app's fragments. The first onCreateView creates presenters, inflates the layout
 * into rootView and runs initViews, initData and initListeners; later calls return the cached
 * rootView and skip all of that. The fragment is registered with EventBus from onCreate to
 * onDestroy, forwards start, resume, pause, stop and destroy to each non-null presenter, reports
 * resume, pause, hidden and visibility changes to VdsAgent, and tracks one progress dialog shown
 * on its activity.
 */
package com.dralevo.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * Fragment基类
 */
@Instrumented
public abstract class BaseFragment extends Fragment implements ApiCallback {
    protected final String tag = getClass().getSimpleName();

    /**
     * Survives onDestroyView, so views and their state are reused when the fragment's view is
     * created again.
     */
    protected View rootView;

    protected BaseTitleBar titleBar;

    /**
     * Captured in onAttach; the dialog methods use getActivity() instead.
     */
    protected Activity hostActivity;

    protected boolean userVisible;

    /**
     * Kept from the first onCreateView only.
     */
    protected LayoutInflater inflater;

    protected LinearLayout emptyLayout;

    protected LinearLayout emptyContent;

    protected ImageView emptyIcon;

    protected TextView emptyDescribe;

    protected TextView emptyHint;

    protected Button emptyButton;

    private Dialog progressDialog = null;

    /**
     * Created on the first onCreateView, not in onCreate, so callbacks that run before it, or
     * onDestroy when no view was ever created, find it null and skip the presenters.
     */
    private List<BasePresenter> presenters;

    @SuppressWarnings("unchecked")
    protected <T> T cast(Object object) {
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    protected <T> T findView(View rootView, int viewId) {
        return cast(rootView.findViewById(viewId));
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("onCreate this:" + this);
        // Registered unconditionally; the empty onEventMainThread below gives every subclass the
        // @Subscribe method EventBus.register requires.
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Presenters live as long as the cached view, so they receive onDestroy with the fragment.
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        }
    }

    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        if (titleBar != null) {
            titleBar.onResume();
        }

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onResume();
                }
            }
        }
    }

    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        if (titleBar != null) {
            titleBar.onPause();
        }

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onPause();
                }
            }
        }
    }

    public void onStart() {
        // Unlike BaseActivity, presenters here also receive onStart.
        super.onStart();
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onStart();
                }
            }
        }
    }

    public void onStop() {
        super.onStop();

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onStop();
                }
            }
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract BasePresenter createPresenter();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.log("onCreateView:" + rootView + ",this:" + this);
        if (rootView == null) {
            this.inflater = inflater;
            // Presenters exist before inflation so initViews, initData and initListeners can use
            // them.
            initPresenters();
            // Inflated with attachToRoot false; the container adds the returned view itself.
            rootView = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, rootView);
            // Unlike BaseActivity, the empty-state views are found before initViews, so they can
            // be used there; they stay null when the layout has no R.id.ll_empty.
            emptyLayout = findView(rootView, R.id.ll_empty);
            if (emptyLayout != null) {
                emptyContent = (LinearLayout) emptyLayout.findViewById(R.id.ll_empty_content);
                emptyIcon = (ImageView) emptyLayout.findViewById(R.id.iv_empty_icon);
                emptyDescribe = (TextView) emptyLayout.findViewById(R.id.tv_empty_describe);
                emptyHint = (TextView) emptyLayout.findViewById(R.id.tv_empty_hint);
                emptyButton = (Button) emptyLayout.findViewById(R.id.btn_empty);
            }
            initViews();
            initData();
            initListeners();
            if (presenters != null) {
                for (BasePresenter presenter : presenters) {
                    if (presenter != null) {
                        presenter.onCreate();
                    }
                }
            }
        }
        return rootView;
    }

    /**
     * The default wraps the single createPresenter result, which may be null; override to return
     * several presenters, notified in list order.
     */
    protected List<BasePresenter> createPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(createPresenter());
        return presenters;
    }

    private void initPresenters() {
        presenters = createPresenters();
    }

    /**
     * These ApiCallback defaults do nothing; a subclass overrides only the results it handles.
     */
    @Override
    public void onFailure(int requestCode, String message) {

    }

    @Override
    public void onSuccess(int requestCode, String message, Object result) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached from its old container, because a view that still has a
        // parent cannot be added to the new container on the next onCreateView.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Any progress dialog goes away with the view.
        dismissProgressDialog();
    }

    /**
     * Ends the wait dialog once a request has been answered.
     */
    public void onSuccess() {
        dismissProgressDialog();
    }

    public void onFailure(String message) {
        ToastUtils.showShort(getContext(), message);
    }

    /**
     * 显示进度对话框
     */
    public void showWaitDialog() {
        showProgressDialog(getString(R.string.wait_moment));
    }

    public void showProgressDialog(String message) {
        // Unlike BaseActivity there is no isFinishing check: a dialog is created whenever none is
        // showing, on the window of getActivity().
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogManager.getInstance().showProgress(getActivity(), message);
        }
    }

    public void showCancelableProgressDialog(String message, boolean isCancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = DialogManager.getInstance().showProgress(getActivity(), message);
            // Only back-press cancellation is set; outside touches keep the dialog's default.
            progressDialog.setCancelable(isCancelable);
        }
    }

    /**
     * Repeated calls do nothing once the reference is null.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
