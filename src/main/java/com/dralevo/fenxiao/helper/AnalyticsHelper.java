package com.dralevo.fenxiao.helper;

import android.content.Context;

import com.reyun.sdk.b_2;
import com.dralevo.fenxiao.ChannelUtils;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {
    /**
     * Read when each payment event is sent. Set it before trackPaymentStart, and leave it
     * unchanged until trackPaymentFinish if both should carry the same amount.
     */
    public static float payAmount; //下单金额（用于支付开始和支付成功事件）

    public static void init(Context appContext) {
        String channel = ChannelUtils.getChannel(appContext);
        // The application context is passed, not the given one.
        b_2.a(appContext.getApplicationContext(), "YOUR_REYUN_APP_KEY", channel);
    }

    public static void setUserId(String userId) {
        b_2.a(userId);
    }

    public static void trackCourseView(String courseId, String courseName) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("course_id", courseId);
        paras.put("course_name", courseName);

        b_2.a("ShiTing", paras);
    }

    public static void trackVipRegister(String phone) {
        Map<String, Object> paras = new HashMap<>();
        paras.put("mobile", phone);

        b_2.a("vip", paras);
    }

    public static void trackPaymentStart(String orderId) {
        // Method and currency are fixed for every payment event.
        b_2.a(orderId, "weixinpay", "CNY", payAmount);
    }

    public static void trackPaymentFinish(String orderId) {
        b_2.b(orderId, "weixinpay", "CNY", payAmount);
    }

    public static void flush() {
        b_2.b();
    }

}
