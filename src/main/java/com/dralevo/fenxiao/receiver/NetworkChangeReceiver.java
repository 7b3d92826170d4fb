/*
 * Listens for connectivity broadcasts and posts a "net_change" event on the default EventBus only
 * when the connection state or the network type changes. The last connected flag and network type
 * are remembered between broadcasts delivered to the same instance. Repeated broadcasts for an
 * unchanged state are therefore filtered out.
 */
package com.dralevo.fenxiao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private int lastNetType;
    private boolean wasConnected;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

            ConnectivityManager connectionManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when no network is active, which falls into the disconnected branch.
            NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();

            LogUtils.log("原本的状态：" + wasConnected + ",mCurNetType:" + lastNetType);

            if ((netInfo != null && netInfo.isConnected())) {// 网络连接成功
                LogUtils.log("网络连接成功");

                int curNetType = NetworkUtil.getNetworkType(context);
                LogUtils.log("curNetType:" + curNetType);

                // Fires on reconnecting, or on a switch of network type while already connected.
                // The same type while already connected posts nothing.
                if (!wasConnected || (lastNetType != curNetType)) {
                    LogUtils.log("网络变化了,可能是wifi和gprs互切");

                    wasConnected = true;
                    lastNetType = curNetType;

                    // 通知界面处理
                    EventEntity eventEntity = new EventEntity("net_change", null);
                    EventBus.getDefault().post(eventEntity);
                }
            } else {// 没网
                LogUtils.log("网络断开连接");
                // Reset so no stale type survives a disconnection.
                lastNetType = -1;

                if (wasConnected) {
                    wasConnected = false;
                    // 通知界面处理
                    EventEntity eventEntity = new EventEntity("net_change", null);
                    EventBus.getDefault().post(eventEntity);
                }
            }
        }

    }
}
