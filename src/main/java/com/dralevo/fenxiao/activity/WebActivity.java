/*
 * Shows a web page in a WebView. The page address comes from the launching intent's data URI, and
 * an optional title extra goes to the title bar; start builds that intent. onCreate keeps the
 * saved-state bundle, and initData either restores WebView history from it or loads the intent's
 * URL, finishing when there is neither. Back presses step through the page history first, and
 * onDestroy tears the WebView down through releaseWebView.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class WebActivity extends BaseActivity {


    private WebView webView;
    private TextTitleBar textTitleBar;
    private String title;

    /**
     * Clients are kept in fields so releaseWebView can tell whether they were installed and detach
     * them.
     */
    WebChromeClient chromeClient = null;
    WebViewClient webViewClient = null;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // A non-empty proxy host or port system property only triggers a notice toast; any
            // exception while reading them is printed and ignored, so the screen still opens.
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            if (!StringUtils.isEmpty(proxyHost) || !StringUtils.isEmpty(proxyPort)) {
                ToastUtils.showShort(this, "您设置了网络代理");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both are assigned before super.onCreate, so they are already set if the base class runs
        // initData during its own onCreate.
        eventBusDisabled = true;
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    /**
     * Bundle passed to onCreate, null on a fresh start; initData uses it to choose between
     * restoring and loading.
     */
    Bundle savedState;

    @Override
    public void initViews() {
        textTitleBar = (TextTitleBar) findView(R.id.titlebar);
        webView = (WebView) findViewById(R.id.webView);

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            textTitleBar.setTitleText(title);
        }
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView and true is returned, so navigation
                // stays inside the screen and adds to its back history.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Both a finished page and a load error close the progress dialog, so a failed
                // load does not leave it showing.
                dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissProgressDialog();
            }
        };
        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebViewClient(webViewClient);
        VdsAgent.setWebChromeClient(webView, chromeClient);

        WebSettings settings = webView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true);
        // 关闭内置缩放控件
        settings.setBuiltInZoomControls(false);
        // Pages are fetched from the network instead of the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setHorizontalScrollBarEnabled(true);

        // A saved bundle takes priority over the intent URL, so after recreation the page history
        // comes back instead of the first page reloading.
        if (savedState != null) {
            webView.restoreState(savedState);
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getData() != null) {
                String url = intent.getData().toString();
                webView.loadUrl(url);
            } else {
                // Without a data URI there is nothing to show, so the screen closes.
                finish();
            }
        }
    }


    @Override
    public void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView's history into the same bundle that onCreate later receives as
        // savedState.
        webView.saveState(outState);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the WebView's page history first and leaves the screen only when no
        // earlier page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Clients are detached and their fields cleared first, so a second call skips that step; the
     * WebView is then paused, emptied of child views, destroyed and hidden.
     */
    protected void releaseWebView() {
        if (null != webViewClient) {
            webView.setWebViewClient(null);
            webViewClient = null;
        }
        if (null != chromeClient) {
            VdsAgent.setWebChromeClient(webView, null);
            chromeClient = null;
        }
        webView.onPause();//仅暂停当前WebView。
        webView.removeAllViews();
        webView.destroy();
        webView.setVisibility(View.GONE);
    }

    /**
     * The URL becomes the intent's data URI, which initData reads back; an empty title is not
     * added, so the title bar keeps its default text.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.setData(Uri.parse(url));
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        context.startActivity(intent);
    }

}
