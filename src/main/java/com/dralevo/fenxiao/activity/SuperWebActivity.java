/*
 * Hosts a WebView that opens the URI carried as the launching intent's data, with a progress bar,
 * back and forward buttons, a refresh button and a close button in the title bar. initViews looks
 * up the views, and initData and initListeners then use them. The saved-state bundle kept in
 * onCreate lets initData choose between a fresh load and restoring the WebView history that
 * onSaveInstanceState wrote. The chrome client keeps the buttons, progress bar and title in step
 * with loading, and onDestroy detaches both clients and destroys the view.
 */
package com.dralevo.fenxiao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class SuperWebActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    ProgressBar progressBar;
    TextTitleBar titleBar2;
    ImageButton refreshButton;
    ImageButton forwardButton;
    ImageButton backButton;
    TextView closeView;
    Bundle savedState;
    private String title;
    WebChromeClient chromeClient = null;
    WebViewClient webViewClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        eventBusDisabled = true;
        // Stored before super.onCreate, so it is already in place if the base setup calls initData
        // from there; initData uses it to pick restoreState over a fresh load.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; this screen talks only to its WebView.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initViews() {
        webView = (WebView) findView(R.id.webView);
        titleBar2 = (TextTitleBar) findView(R.id.titlebar);
        progressBar = (ProgressBar) findView(R.id.pb_web_refresh);
        refreshButton = (ImageButton) findView(R.id.ib_web_refresh);
        forwardButton = (ImageButton) findView(R.id.ib_go_forword);
        backButton = (ImageButton) findView(R.id.ib_go_back);
        // The title bar's left view becomes the close button: its text is cleared and a close icon
        // is drawn in its place.
        closeView = (TextView) titleBar2.getLeftView();
        closeView.setText("");
        closeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_close_grey, 0, 0, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {
        // A non-empty title extra is fixed for the whole visit; when it is missing, the page's own
        // title fills the bar once loading reaches 100.
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar2.setTitleText(title);
        }
        // Every link is loaded back into this same WebView, and returning true marks the
        // navigation as handled, so links do not leave the screen.
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        };
        chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Back and forward states are refreshed on every progress tick, because history
                // changes while pages load.
                forwardButton.setEnabled(webView.canGoForward());
                backButton.setEnabled(webView.canGoBack());
                // Only exactly 100 counts as finished: at 40 the progress bar shows and refresh
                // hides, and at 100 it is the other way round.
                if (newProgress == 100) {
                    refreshButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(title)) titleBar2.setTitleText(view.getTitle());
                } else {
                    refreshButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

        };
        webView.setWebViewClient(webViewClient);
        // The chrome client is installed through VdsAgent rather than directly, and releaseWebView
        // clears it the same way.
        VdsAgent.setWebChromeClient(webView, chromeClient);
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有JavaScript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);//设置是否可以缩放
        // LOAD_NO_CACHE makes each load, including reloads, come from the network rather than the
        // HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设定支持HorizontalScrolling
        webView.setHorizontalScrollBarEnabled(true);
        // On a fresh start with no intent data there is nothing to show, so the activity finishes;
        // after recreation the history comes from the bundle written in onSaveInstanceState.
        if (savedState == null) {
            Intent intent = getIntent();
            if (intent != null && intent.getData() != null) {
                String url = intent.getData().toString();
                webView.loadUrl(url);
            } else {
                finish();
            }
        } else {
            webView.restoreState(savedState);
        }
    }

    @Override
    public void initListeners() {
        refreshButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history goes into the same bundle that onCreate later keeps in savedState.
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
        // The back key first walks back through page history and closes the screen only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // Detaches the clients and tears down the web view.
    protected void releaseWebView() {
        // Each client is detached only if it is still set, and it is then nulled, so repeated
        // calls skip those steps.
        if (webViewClient != null) {
            webView.setWebViewClient(null);
            webViewClient = null;
        }
        if (chromeClient != null) {
            VdsAgent.setWebChromeClient(webView, null);
            chromeClient = null;
        }
        // Pause, remove child views and destroy, in that order; the view is hidden last.
        webView.onPause();
        webView.removeAllViews();
        webView.destroy();
        webView.setVisibility(View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ib_go_back: {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            }
            case R.id.ib_go_forword: {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;
            }
            case R.id.ib_web_refresh: {
                // Refresh hides itself until onProgressChanged reports 100 and shows it again.
                refreshButton.setVisibility(View.GONE);
                webView.reload();
                break;
            }
            default:
                break;
        }
    }
}
