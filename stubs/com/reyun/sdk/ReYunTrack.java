/*
 * Stand-in for the Reyun tracking SDK (not served here): a plain stand-in with the calls
 * AnalyticsHelper makes; nothing is sent anywhere.
 */
package com.reyun.sdk;

import android.content.Context;

import java.util.Map;

public class ReYunTrack {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setEvent(String eventName, Map<String, Object> params) {
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
    }

    public static void exitSdk() {
    }
}
