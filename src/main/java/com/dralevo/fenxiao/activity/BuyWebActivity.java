/*
 * Shows a web page in a WebView with JavaScript and DOM storage turned on, and lets that page
 * start a WeChat payment through a bridge object. launchWithTitle packs an optional URL and title
 * into the intent. initData reads them, configures the WebView, then either restores saved history
 * or loads the URL, falling back to a fixed page when none was given. A page call to
 * jsCallAndroidRecommendVIP creates the shared IWXAPI on first use, shows a wait dialog and asks
 * ShareHelper for a pay request, whose outcome lands in sendPayReq or onPayReqFailed. A wx_pay
 * success event moves on to BindMobileActivity, and onDestroy tears the WebView down.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class BuyWebActivity extends BaseActivity {
    WebChromeClient chromeClient = null;
    WebViewClient webViewClient = null;

    private WebView webView;
    private TextTitleBar titleBar;

    private String title;
    public static String TITLE_EXTRA = "title";
    /**
     * Created by the bridge on its first pay call and reused after that; sendPayReq dereferences
     * it, so it must exist before any pay request is sent, as the bridge ensures.
     */
    IWXAPI wxApi;

    Bundle savedInstanceState ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before calling super.onCreate so initData can later choose between restoring the
        // WebView's saved history and loading a fresh URL.
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initViews() {
        titleBar = findView(R.id.titlebar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initData() {
        // Null when launched without a title; the empty check below then leaves the title bar's
        // layout text in place.
        title = getIntent().getStringExtra(TITLE_EXTRA);

        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }

        webView.setVerticalScrollBarEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient client = new WebChromeClient();
        // GrowingIO tracking hook around setWebChromeClient
        WebView view = webView;
        if(!(view instanceof WebView)){
			view.setWebChromeClient(client);
		}else{
			VdsAgent.setWebChromeClient((WebView) view, client);
		}

        // Page scripts reach JsBridge as window.myObj, and only its @JavascriptInterface methods
        // are callable from JavaScript.
        webView.addJavascriptInterface(new JsBridge(this), "myObj");
        // After a restart with saved state, the history written by onSaveInstanceState is restored
        // instead of reloading, so the user stays on the same page.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            // The URL travels as the intent's data URI, which launchWithTitle sets only when
            // non-empty; otherwise the fixed default page is loaded, as happens for
            // RegisterVipActivity, which launches with a null URL.
            if (intent != null && intent.getData() != null) {
                String url = intent.getData().toString();
                webView.loadUrl(url);
            } else {
                webView.loadUrl("http://www.app-home.example/web/recommondJoin/index.html");
            }
        }
    }

    @Override
    public void initListeners() {

    }

    /** Bridge exposed to page JavaScript as "myObj". */
    public class JsBridge {
        /**
         * Holds the activity itself, since initData constructs the bridge with this.
         */
        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * Passes the page's message unchanged to ShareHelper.requestWxPay; if WeChat is not
         * installed, only a toast is shown and no dialog opens. On success the request goes to
         * sendPayReq, and on error onPayReqFailed closes the dialog.
         */
        @JavascriptInterface
        public void jsCallAndroidRecommendVIP(String msg) {
            LogUtils.log("jsCallAndroidRecommendVIP:" + msg);
            // The first call registers the API; later calls reuse the same instance.
            if (wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(context, null);
                wxApi.registerApp("YOUR_WECHAT_APP_ID");
            }
            if (wxApi.isWXAppInstalled()) {
                showWaitDialog();
                ShareHelper.requestWxPay("1", null, msg, BuyWebActivity.this::sendPayReq, BuyWebActivity.this::onPayReqFailed);
            } else {
                ToastUtils.showShort(context, "请先安装微信");
            }
        }

        /**
         * Echoes the page's message back in a toast, prefixed with the method name.
         */
        @JavascriptInterface
        public void jsCallAndroidShowToast(String msg) {
            LogUtils.log("jsCallAndroidShowToast:" + msg);
            ToastUtils.showShort(context, "jsCallAndroidShowToast msg:" + msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in initData by writing the WebView's back/forward list into the
        // same bundle.
        webView.saveState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy; after this the WebView is destroyed and must not be used
        // again.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first, and the activity closes only when the WebView has
        // nowhere left to go back.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    protected void releaseWebView() {
        if (webViewClient != null) {
            webView.setWebViewClient(null);
            webViewClient = null;
        }
        if (chromeClient != null) {
            WebView view = webView;
            if(!(view instanceof WebView)){
				view.setWebChromeClient(null);
			}else{
				VdsAgent.setWebChromeClient((WebView) view, null);
			}
            chromeClient = null;
        }
        // Pausing and stopping the load come before removing child views and calling destroy;
        // after destroy the view is only hidden.
        webView.onPause();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView.setVisibility(View.GONE);
    }

    /** The bill's PayReq (built by ShareHelper.requestWxPay) goes to WeChat. */
    void sendPayReq(PayReq req) {
        // Closes the wait dialog opened by the bridge before handing the request to WeChat.
        dismissProgressDialog();
        LogUtils.log("pay req:" + req.prepayId);
        wxApi.sendReq(req);
    }

    void onPayReqFailed(Throwable error) {
        // Ends the same wait dialog and shows a failure toast; the error itself is not logged.
        dismissProgressDialog();
        ToastUtils.showShort(this, "生成支付订单失败");
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        // Reacts only to the exact pair key wx_pay and value wx_pay_success, ignoring every other
        // event; finish() drops this screen so Back cannot return to the paid page.
        if ("wx_pay".equals(event.key) && "wx_pay_success".equals(event.value)) {
            startActivity(new Intent(this, BindMobileActivity.class));
            finish();
        }
    }

    /**
     * Opens the page with no title extra, so the layout's title stays.
     */
    public static void launch(Context context, String url) {
        launchWithTitle(context, url, null);
    }

    public static void launchWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, BuyWebActivity.class);
        // A null or empty URL leaves the data unset, which makes initData load its default page.
        if (!StringUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra(TITLE_EXTRA, title);
        }
        context.startActivity(intent);
    }

}
