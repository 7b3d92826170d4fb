/*
 * Static wrappers around the ReYun tracking SDK: init sets it up with the app's channel, setUserId
 * tags the account, and the track methods send course-view, registration and payment events.
 */
package com.dralevo.fenxiao.helper;

import android.content.Context;

import com.reyun.sdk.ReYunTrack;
import com.dralevo.fenxiao.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    public static float payAmount; //下单金额（用于支付开始和支付成功事件）

    public static void init(Context appContext) {
        String channel = ChannelUtils.getChannel(appContext);
        ReYunTrack.initWithKeyAndChannelId(appContext.getApplicationContext(), "YOUR_REYUN_APP_KEY", channel);
    }

    public static void setUserId(String userId) {
        ReYunTrack.setRegisterWithAccountID(userId);
    }

    public static void trackCourseView(String courseId, String courseName) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("course_id", courseId);
        paras.put("course_name", courseName);

        ReYunTrack.setEvent("ShiTing", paras);
    }

    public static void trackVipRegister(String phone) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("mobile", phone);

        ReYunTrack.setEvent("vip", paras);
    }

    /**
     * Reads the shared payAmount, so callers must set it before this and before
     * trackPaymentFinish; the pay type and currency are fixed.
     */
    public static void trackPaymentStart(String orderId) {
        ReYunTrack.setPaymentStart(orderId, "weixinpay", "CNY", payAmount);
    }

    public static void trackPaymentFinish(String orderId) {
        ReYunTrack.setPayment(orderId, "weixinpay", "CNY", payAmount);
    }

    public static void flush() {
        ReYunTrack.exitSdk();
    }

}
