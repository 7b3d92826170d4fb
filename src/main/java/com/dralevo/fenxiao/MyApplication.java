package com.dralevo.fenxiao;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.bugtags.library.Bugtags;
import com.dralevo.core.base.ActivityStack;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.activity.LoginActivity;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.receiver.NetworkChangeReceiver;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The app: the shared Volley queue, the server clock offset, the ids of the courses in the
 * user's shop, and logging out or leaving the app.
 */
public class MyApplication extends Application {

    public static MyApplication instance;

    private static RequestQueue requestQueue;

    /**
     * Local clock minus server clock in ms, set by UserApi.syncServerTime.
     */
    public long timeMark;

    /**
     * Set in onStop when the app went to the background; the next onStart refreshes the user.
     */
    public boolean initialized;

    /**
     * Whether notifications (and the feedback float window) are allowed.
     */
    public boolean enabled;

    private final Set<String> shopCourseIds = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Built on HurlStack directly: the platform's legacy Apache HTTP client is not needed.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        initBugtags();
        // One instance for the app's life: the receiver keeps the last network state in itself.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void initBugtags() {
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, Bugtags.BTGInvocationEventNone);
    }

    /**
     * Reloads the user, account, shop and shop course ids from the server.
     */
    public void refreshUserData() {
        DataRequestManager manager = DataRequestManager.getInstance();
        manager.loadUserInfo(null, true);
        manager.loadAccount(null, true);
        manager.loadShopInfo(null, true);
        manager.loadCourseIds(null, true);
    }

    /**
     * Clears the user and returns to the login page. type 1: the server ended the login, which
     * the user is told; type 0: the user logged out.
     */
    public void logout(int type) {
        if (type == 1) {
            ToastUtils.showShort(this, getString(R.string.login_expired));
        }
        // The player and the saved course are the leaving user's: the next one must not hear them.
        VodManager player = EngineLocator.getEngine();
        player.release();
        player.setState(0);
        VodSPEngine.getInstance().setVodCourseBean(null);
        VodSPEngine.getInstance().setCurrentPosition(0);
        SPEngine.getSPEngine().clearUserInfo();
        ShopSPEngine.getInstance().clear();
        shopCourseIds.clear();
        ActivityStack.getInstance().finishAll();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void exitApp() {
        ActivityStack.getInstance().finishAll();
    }

    public Set<String> getShopCourseIds() {
        return shopCourseIds;
    }

    public boolean isShopCourse(String courseId) {
        return shopCourseIds.contains(courseId);
    }

    public void addShopCourse(String courseId) {
        shopCourseIds.add(courseId);
    }

    public void removeShopCourse(String courseId) {
        shopCourseIds.remove(courseId);
    }
}
