package com.dralevo.fenxiao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.gson.GsonUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.activity.EarningNoticeListActivity;
import com.dralevo.fenxiao.activity.LauncherActivity;
import com.dralevo.fenxiao.activity.MessageActivity;
import com.dralevo.fenxiao.ui.series.SubscribeSeriesActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles push broadcasts. Custom messages update stored red-point state and post EventBus events.
 * Opened notifications route to a screen by msg_type.
 */
public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.log("onReceive - " + intent.getAction(), "JPushLog");
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.log("[MyReceiver] 接收Registration Id : " + regId, "JPushLog");

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.log("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE) + ">>" +
                    bundle.getString(JPushInterface.EXTRA_EXTRA), "JPushLog");
            try {
                LogUtils.log("EXTRA_EXTRA>>>" + bundle.getString(JPushInterface.EXTRA_EXTRA), "JPushLog");
                // A malformed extra lands in the catch below, so that message changes no stored
                // state and posts no event.
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String msg_type = json.optString("msg_type");
                String position = json.optString("position");
                // A missing msg_type gives an empty string. It and unknown types match no case, so
                // such messages are only logged.
                switch (msg_type) {
                    case "official"://官方公告
                        LogUtils.log("官方公告", "JPushLog");
                        SPEngine.getSPEngine().getUserInfo().setEmailRedPointState(true);
                        // The position is stored only when none is set yet, so the first unread
                        // notice's position is not overwritten by later pushes.
                        if (StringUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getOfficialPosition()))
                            SPEngine.getSPEngine().getUserInfo().setOfficialPosition(position);
                        // Each notice posts its own event and then the shared msg_tip event.
                        EventBus.getDefault().post(new EventEntity("offic_notice", json));//官方公告
                        EventBus.getDefault().post(new EventEntity("msg_tip", null));//消息通知
                        break;
                    case "income"://收益提醒
                        LogUtils.log("收益提醒", "JPushLog");
                        SPEngine.getSPEngine().getUserInfo().setEmailRedPointState(true);
                        if (StringUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getEarningPosition()))
                            SPEngine.getSPEngine().getUserInfo().setEarningPosition(position);
                        EventBus.getDefault().post(new EventEntity("earn_notice", json));//收益提醒
                        EventBus.getDefault().post(new EventEntity("msg_tip", null));//消息通知
                        break;
                    case "achievement":
                        LogUtils.log("业绩管理", "JPushLog");
                        SPEngine.getSPEngine().getUserInfo().setPerformRedPointState(true);
                        EventBus.getDefault().post(new EventEntity("achievement", null));//业绩管理
                        break;
                    case "newchild":
                        SPEngine.getSPEngine().getUserInfo().setSeries_update(true);
                        String course_id = json.optString("course_id");
                        try {
                            // The stored list is a JSON array of course ids. An absent or empty
                            // value parses to null and is replaced by an empty list below.
                            List<String> update_courses = new Gson().fromJson(
                                    SPEngine.getSPEngine().getUserInfo().getSeries_update_list(), new TypeToken<List<String>>() {
                                    }.getType()
                            );
                            if (update_courses == null)
                                update_courses = new ArrayList<>();
                            boolean is_contain = false;
                            // Net effect: course_id is appended only if it is not already listed,
                            // so each course appears once.
                            if (update_courses.size() == 0) is_contain = true;
                            else if (update_courses.size() > 0)
                                is_contain = !update_courses.contains(course_id);
                            if (is_contain) {
                                update_courses.add(course_id);
                                SPEngine.getSPEngine().getUserInfo().setSeries_update_list(GsonUtils.toJson(update_courses));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        EventBus.getDefault().post(new EventEntity("series_course_new", json));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.log("收到了通知", "JPushLog");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.log("用户点击打开了通知" + bundle.getString(JPushInterface.EXTRA_EXTRA), "JPushLog");
            try {
                JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                String course_id = json.optString("course_id");
                String msg_type = json.optString("msg_type");
                // Only newchild and income open a dedicated screen. Every other type depends on
                // login state.
                if (!TextUtils.isEmpty(msg_type) && msg_type.equals("newchild")) {
                    Intent i = new Intent(context, SubscribeSeriesActivity.class);  //自定义打开的界面
                    // A receiver's context is not an Activity, so starting an activity from it
                    // needs this flag.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // course_id is an empty string, not null, when the push omits it.
                    i.putExtra("course_id", course_id);
                    context.startActivity(i);
                } else if (!TextUtils.isEmpty(msg_type) && msg_type.equals("income")) {
                    Intent i = new Intent(context, EarningNoticeListActivity.class);  //自定义打开的界面
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (SPEngine.getSPEngine().isLoginState()) {
                    Intent i = new Intent(context, MessageActivity.class);  //处于登录状态，打开消息界面
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, LauncherActivity.class);  //处于非登录状态，打开启动页
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            LogUtils.log("JPushLog", "Unhandled intent - " + intent.getAction());
        }
    }
}
