/*
 * Keeps video playback state in a SharedPreferences file, behind a singleton created on first use.
 * The current course bean is stored as Gson JSON and also cached in memory, the playback position
 * is stored as an int, and played course ids are stored as marker strings. Every write uses
 * apply(), so the call returns before the value reaches disk.
 */
package com.dralevo.fenxiao.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.gson.GsonUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.bean.VodCourseBean;

/**
 * Holds video-playback state in the private "vodsp" preferences. The bean and position keys carry
 * the current user's unionid, which no login stores, so logout clears them. isSeries and the
 * played flags are shared by all users.
 */
public class VodSPEngine {
    private SharedPreferences sharedPreferences;
    private static VodSPEngine instance;
    private VodCourseBean mVodBean;

    public static VodSPEngine getInstance() {
        if (instance == null) {
            instance = new VodSPEngine();
        }

        return instance;
    }

    private VodSPEngine() {
        // The first getInstance call opens the file through MyApplication.getInstance(), so the
        // application object must already exist by then.
        sharedPreferences = MyApplication.getInstance().getSharedPreferences("vodsp", Context.MODE_PRIVATE);
    }

    public VodCourseBean getVodCourseBean() {
        String vodBeanJson = sharedPreferences.getString("vodBean" + SPEngine.getSPEngine().getUserInfo().getUnionid(), "");
        // The JSON is parsed only while the cache is empty, so a later read returns the cached
        // object without looking at the key again. An empty string, as written by
        // setVodCourseBean(null), counts as absent, and the method then returns null.
        if (mVodBean == null && !StringUtils.isEmpty(vodBeanJson)) {
            mVodBean = GsonUtils.fromJson(vodBeanJson, VodCourseBean.class);
        }
        return mVodBean;
    }

    public void setVodCourseBean(VodCourseBean vodBean) {
        if (vodBean == null) {
            sharedPreferences.edit().putString("vodBean" + SPEngine.getSPEngine().getUserInfo().getUnionid(), "").apply();
        } else {
            String vodBeanJson = GsonUtils.toJson(vodBean);
            sharedPreferences.edit().putString("vodBean" + SPEngine.getSPEngine().getUserInfo().getUnionid(), vodBeanJson).apply();
        }
        // The cache is replaced after the write, so the next read returns this same object rather
        // than a reparsed copy.
        mVodBean = vodBean;
    }

    public int getCurrentPosition() {
        // This returns 0 when no position has been saved under the current unionid.
        return sharedPreferences.getInt("CurrentPosition" + SPEngine.getSPEngine().getUserInfo().getUnionid(), 0);
    }

    public void setCurrentPosition(int position) {
        sharedPreferences.edit().putInt("CurrentPosition" + SPEngine.getSPEngine().getUserInfo().getUnionid(), position).apply();
    }

    public boolean isSeries() {
        return sharedPreferences.getBoolean("isSeries", false);
    }

    public void setIsSeries(boolean isSeries) {
        sharedPreferences.edit().putBoolean("isSeries", isSeries).apply();
    }

    public void putVodid(String vodid) {
        // "xx" is only a marker, since hasPlayed checks that the value is non-empty. A null vodid
        // produces the key "vodidnull".
        sharedPreferences.edit().putString("vodid" + vodid, "xx").apply();
    }

    public boolean hasPlayed(String vodid) {
        return !TextUtils.isEmpty(sharedPreferences.getString("vodid" + vodid, null));
    }
}
