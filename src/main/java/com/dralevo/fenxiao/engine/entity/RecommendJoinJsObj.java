/*
 * Bridge object for a WebView. Both methods carry @JavascriptInterface, so page scripts can call
 * them once the object is registered. Each method logs the message and shows it in a short toast,
 * prefixed with its own method name.
 */
package com.dralevo.fenxiao.engine.entity;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.ToastUtils;

public class RecommendJoinJsObj {
	private Context mContext;
	IWXAPI api;

	public RecommendJoinJsObj(Context mContext) {
		this.mContext = mContext;
	}

	@JavascriptInterface
	public void jsCallAndroidRecommendVIP(String msg) {
		LogUtils.log("jsCallAndroidRecommendVIP:" + msg);
		ToastUtils.showShort(mContext, "jsCallAndroidRecommendVIP msg:" + msg);
	}

	@JavascriptInterface
	public void jsCallAndroidShowToast(String msg) {
		LogUtils.log("jsCallAndroidShowToast:" + msg);
		ToastUtils.showShort(mContext, "jsCallAndroidShowToast msg:" + msg);
	}
}
