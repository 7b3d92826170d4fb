/*
 * Keeps app settings and the signed-in user's profile in two Android SharedPreferences files,
 * "commondata" and "UserInfo", behind a single eagerly built instance. Each file's values are read
 * once into fields when its holder is built. Getters return those cached fields, and every setter
 * updates the field and then writes the key with apply(), which saves asynchronously. UserInfo is
 * created lazily through getUserInfo() and uses the static context stored by the SPEngine
 * constructor, so it can only exist after SPEngine is initialized. clearUserInfo() resets the
 * login flag and wipes the whole user file.
 */
package com.dralevo.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.MyApplication;

public class SPEngine {

    /**
     * Static so the nested UserInfo constructor can open its own preferences file; it is set once
     * in the private constructor.
     */
    private static Context sContext;
    private SharedPreferences sharedPreferences;
    /**
     * A single editor reused by every setter in this class; each apply() persists whatever edits
     * are pending on it.
     */
    private SharedPreferences.Editor editor;
    /**
     * Built while the class initializes, so MyApplication.getInstance() must already return a
     * context by the first use of SPEngine, or the constructor fails.
     */
    private static SPEngine spEngine = new SPEngine();
    private boolean loginState;
    private boolean firstLogin;
    private boolean is_open_recharge;
    private UserInfo userInfo;

    private String publicRqCardAddress;
    private String invite_join_web_url;
    private String join_share_web_bg_url;

    /**
     * Fills the cached fields from "commondata"; absent keys give false or an empty string. Only
     * these five keys are cached. Writing one of them through putString instead of its setter
     * leaves the cached field stale until the next process start.
     */
    private void loadInfo() {
        loginState = sharedPreferences.getBoolean("loginState", false);
        is_open_recharge = sharedPreferences.getBoolean("is_open_recharge", false);
        publicRqCardAddress = sharedPreferences.getString("publicRqCardAddress", "");
        invite_join_web_url = sharedPreferences.getString("invite_join_web_url", "");
        join_share_web_bg_url = sharedPreferences.getString("join_share_web_bg_url", "");
    }

    /**
     * Returns 0 when no version code was ever stored.
     */
    public int getSPVersionCode() {
        return sharedPreferences.getInt("VersionCode", 0);
    }

    public void setSPVersionCode(int mVersionCode) {
        editor.putInt("VersionCode", mVersionCode).apply();
    }

    /**
     * Generic writers for arbitrary keys in "commondata"; they touch no cached field.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look the same.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void putString(String key, String value) {
        editor.putString(key, value).apply();
    }

    /**
     * A missing key reads as an empty string rather than null.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, "");
    }

    /**
     * Returns the one instance created at class initialization, with no lazy setup or locking.
     */
    public static SPEngine getSPEngine() {
        return spEngine;
    }

    public String getPublicRqCardAddress() {
        return publicRqCardAddress;
    }

    /**
     * As with the other setters here, the field changes at once while apply() finishes the disk
     * write in the background, so reads through this object see the new value immediately.
     */
    public void setPublicRqCardAddress(String publicRqCardAddress) {
        this.publicRqCardAddress = publicRqCardAddress;
        editor.putString("publicRqCardAddress", publicRqCardAddress).apply();
    }

    public String getInvite_join_web_url() {
        return invite_join_web_url;
    }

    public void setInvite_join_web_url(String invite_join_web_url) {
        this.invite_join_web_url = invite_join_web_url;
        editor.putString("invite_join_web_url", invite_join_web_url).apply();
    }

    public String getJoin_share_web_bg_url() {
        return join_share_web_bg_url;
    }

    public void setJoin_share_web_bg_url(String join_share_web_bg_url) {
        this.join_share_web_bg_url = join_share_web_bg_url;
        editor.putString("join_share_web_bg_url", join_share_web_bg_url).apply();
    }

    /**
     * Clears the login flag in "commondata" and everything in "UserInfo"; the version code, the
     * recharge flag and the three URL fields are kept. If UserInfo was never built, getUserInfo()
     * builds and loads it first, and then it is wiped.
     */
    public void clearUserInfo() {
        setLoginState(false);
        getUserInfo().clear();
    }

    /**
     * Returns the cached flag from startup or the last setter call, not a fresh disk read.
     */
    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
        editor.putBoolean("loginState", loginState).apply();
    }

    public boolean is_open_recharge() {
        return is_open_recharge;
    }

    public void setIs_open_recharge(boolean is_open_recharge) {
        this.is_open_recharge = is_open_recharge;
        editor.putBoolean("is_open_recharge", is_open_recharge).apply();
    }


    /**
     * Private so getSPEngine() is the only way in. loadInfo() must run after the preferences and
     * editor are assigned, because it reads from them.
     */
    private SPEngine() {
        sContext = MyApplication.getInstance();
        sharedPreferences = sContext.getSharedPreferences("commondata", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        loadInfo();
    }

    /**
     * Double-checked creation: the outer null test skips locking once the object exists. The inner
     * test under the lock on the singleton stops two threads that both saw null from each building
     * one.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            synchronized (spEngine) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }
        return userInfo;
    }


    /**
     * Holds the user profile from the "UserInfo" file with the same cache-and-apply pattern as the
     * outer class. Its private constructor means only getUserInfo() can create it.
     */
    public static class UserInfo {
        private SharedPreferences userInfoSP;
        private SharedPreferences.Editor userInfoEditor;

        /**
         * Reads the static context, so it depends on SPEngine's constructor having run;
         * getUserInfo(), being an instance method, guarantees that.
         */
        private UserInfo() {
            userInfoSP = sContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
            userInfoEditor = userInfoSP.edit();
            load();
        }

        /**
         * Loads every field with a default: empty string for text, 0 for numbers and false for
         * flags, except level. Each key must be written with the same type it is read with here; a
         * putInt on "balance", for example, would make the later getFloat throw
         * ClassCastException.
         */
        private void load() {
            nick_name = userInfoSP.getString("nick_name", "");
            gender = userInfoSP.getString("gender", "");
            mobile = userInfoSP.getString("mobile", "");
            avatar = userInfoSP.getString("avatar", "");
            is_vip = userInfoSP.getInt("is_vip", 0);
            user_id = userInfoSP.getString("user_id", "");
            access_token = userInfoSP.getString("access_token", "");
            openid = userInfoSP.getString("openid", "");
            openShakeFeedback = userInfoSP.getBoolean("openShakeFeedback", false);
            unionid = userInfoSP.getString("unionid", "");
            customer_offer = userInfoSP.getFloat("customer_offer", 0f);
            student_offer = userInfoSP.getFloat("student_offer", 0f);
            balance = userInfoSP.getFloat("balance", 0f);
            update_time = userInfoSP.getLong("update_time", 0L);
            course_num = userInfoSP.getInt("course_num", 0);
            day_income = userInfoSP.getFloat("day_income", 0f);
            week_income = userInfoSP.getFloat("week_income", 0f);
            month_income = userInfoSP.getFloat("month_income", 0f);
            last_month_income = userInfoSP.getFloat("last_month_income", 0f);
            shop_rq_address = userInfoSP.getString("shop_rq_address", "");
            officialPosition = userInfoSP.getString("officialPosition", "");
            EarningPosition = userInfoSP.getString("EarningPosition", "");
            subscribe = userInfoSP.getInt("subscribe", 0);
            cardAddress = userInfoSP.getString("cardAddress", "");
            rq_user_id = userInfoSP.getString("rq_user_id", "");
            emailRedPointState = userInfoSP.getBoolean("emailRedPointState", false);
            performRedPointState = userInfoSP.getBoolean("performRedPointState", false);
            sale_income_total = userInfoSP.getFloat("sale_income_total", 0f);
            // The only non-empty default, so a user with no stored level still gets this fixed
            // text.
            level = userInfoSP.getString("level", "\u767d\u91d1\u4f1a\u5458");
            series_update = userInfoSP.getBoolean("series_update", false);
            series_update_list = userInfoSP.getString("series_update_list", "");
            login_process = userInfoSP.getString("login_process", "");
        }

        /**
         * Each field below is stored under a key spelled exactly like the field name, including
         * the capital E of EarningPosition.
         */
        private String nick_name;
        private String gender;
        private String level;
        private String mobile;
        /**
         * Stored as an int rather than a boolean; the default is 0.
         */
        private int is_vip;
        private String avatar;
        private String user_id;
        private String access_token;
        private boolean openShakeFeedback;
        private String openid;
        private String unionid;

        /**
         * Amounts are float, so a value such as 0.1 is held only approximately and should not be
         * compared for exact equality.
         */
        private float customer_offer;
        private float student_offer;
        private float sale_income_total;

        private float balance;
        private long update_time;
        private int course_num;


        private float day_income;
        private float week_income;
        private float month_income;
        private float last_month_income;

        private String shop_rq_address;
        private String officialPosition;
        private String EarningPosition;
        private int subscribe;
        private String cardAddress;
        private String rq_user_id;
        private boolean series_update;
        private boolean emailRedPointState;
        private boolean performRedPointState;
        private String series_update_list;
        private String login_process;

        /**
         * Resets every field in memory and removes every key from the "UserInfo" file in one
         * apply(). Most text fields become null, but access_token becomes an empty string. After a
         * restart, load() gives empty strings and the default level instead, so callers must
         * handle both null and empty text.
         */
        public void clear() {
            nick_name = null;
            gender = null;
            is_vip = 0;
            avatar = null;
            user_id = null;
            access_token = "";
            openShakeFeedback = false;
            mobile = null;
            openid = null;
            unionid = null;
            customer_offer = 0;
            student_offer = 0;
            balance = 0;
            update_time = 0;
            course_num = 0;
            day_income = 0;
            week_income = 0;
            month_income = 0;
            last_month_income = 0;
            officialPosition = null;
            EarningPosition = null;
            shop_rq_address = null;
            subscribe = 0;
            cardAddress = null;
            rq_user_id = null;
            emailRedPointState = false;
            performRedPointState = false;
            sale_income_total = 0f;
            level = null;
            series_update = false;
            series_update_list = null;

            // Wipes only this file; "commondata" is handled by the outer class.
            userInfoEditor.clear().apply();
            // Set after the wipe, but login_process still ends up null in memory and absent on
            // disk either way.
            login_process = null;
        }

        public String getLogin_process() {
            return login_process;
        }

        /**
         * Like every String setter here, passing null removes the key in SharedPreferences, so the
         * next load() gives the default.
         */
        public void setLogin_process(String login_process) {
            this.login_process = login_process;
            userInfoEditor.putString("login_process", login_process).apply();
        }

        public String getSeries_update_list() {
            return series_update_list;
        }

        public void setSeries_update_list(String series_update_list) {
            this.series_update_list = series_update_list;
            userInfoEditor.putString("series_update_list", series_update_list).apply();
        }

        public boolean isSeries_update() {
            return series_update;
        }

        public void setSeries_update(boolean series_update) {
            this.series_update = series_update;
            userInfoEditor.putBoolean("series_update", series_update).apply();
        }

        public boolean isOpenShakeFeedback() {
            return openShakeFeedback;
        }

        /**
         * Writes the field after assignment, so the stored flag always equals the cached one.
         */
        public void setOpenShakeFeedback(boolean openShakeFeedback) {
            this.openShakeFeedback = openShakeFeedback;
            userInfoEditor.putBoolean("openShakeFeedback", this.openShakeFeedback).apply();
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
            userInfoEditor.putString("openid", openid).apply();
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
            userInfoEditor.putString("user_id", user_id).apply();
        }

        public String getAccess_token() {
            return access_token;
        }

        /**
         * An empty string from clear() and an empty string from load() for a never-set token both
         * mean there is no token.
         */
        public void setAccess_token(String access_token) {
            this.access_token = access_token;
            userInfoEditor.putString("access_token", access_token).apply();
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
            userInfoEditor.putString("nick_name", nick_name).apply();
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
            userInfoEditor.putString("gender", gender).apply();
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
            userInfoEditor.putString("level", level).apply();
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
            userInfoEditor.putString("mobile", mobile).apply();
        }

        public int getIs_vip() {
            return is_vip;
        }

        /**
         * Queues the int and applies it in a separate call, which has the same effect as the
         * chained apply() in the other setters.
         */
        public void setIs_vip(int is_vip) {
            this.is_vip = is_vip;
            userInfoEditor.putInt("is_vip", is_vip);
            userInfoEditor.apply();
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
            userInfoEditor.putString("avatar", avatar).apply();
        }

        public String getUnionid() {
            return unionid;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
            userInfoEditor.putString("unionid", unionid).apply();
        }

        public float getCustomer_offer() {
            return customer_offer;
        }

        public void setCustomer_offer(float customer_offer) {
            this.customer_offer = customer_offer;
            userInfoEditor.putFloat("customer_offer", customer_offer).apply();
        }

        public float getStudent_offer() {
            return student_offer;
        }

        public void setStudent_offer(float student_offer) {
            this.student_offer = student_offer;
            userInfoEditor.putFloat("student_offer", student_offer).apply();
        }

        public float getSale_income_total() {
            return sale_income_total;
        }

        public void setSale_income_total(float sale_income_total) {
            this.sale_income_total = sale_income_total;
            userInfoEditor.putFloat("sale_income_total", sale_income_total).apply();
        }

        public float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
            userInfoEditor.putFloat("balance", balance).apply();
        }

        public long getUpdate_time() {
            return update_time;
        }

        /**
         * Stored with putLong, so it must be read back with getLong, as load() does.
         */
        public void setUpdate_time(long update_time) {
            this.update_time = update_time;
            userInfoEditor.putLong("update_time", update_time).apply();
        }

        /**
         * Logs the value through LogUtils on every read before returning the cached count.
         */
        public int getCourse_num() {
            LogUtils.log("getCourse_num:" + this.course_num);
            return course_num;
        }

        public void setCourse_num(int course_num) {
            this.course_num = course_num;
            userInfoEditor.putInt("course_num", course_num).apply();
        }


        public float getDay_income() {
            return day_income;
        }

        public void setDay_income(float day_income) {
            this.day_income = day_income;
            userInfoEditor.putFloat("day_income", day_income).apply();
        }

        public float getWeek_income() {
            return week_income;
        }

        public void setWeek_income(float week_income) {
            this.week_income = week_income;
            userInfoEditor.putFloat("week_income", week_income).apply();
        }

        public float getMonth_income() {
            return month_income;
        }

        public void setMonth_income(float month_income) {
            this.month_income = month_income;
            userInfoEditor.putFloat("month_income", month_income).apply();
        }

        public float getLast_month_income() {
            return last_month_income;
        }

        public void setLast_month_income(float last_month_income) {
            this.last_month_income = last_month_income;
            userInfoEditor.putFloat("last_month_income", last_month_income).apply();
        }

        public String getShop_rq_address() {
            return shop_rq_address;
        }

        public void setShop_rq_address(String shop_rq_address) {
            this.shop_rq_address = shop_rq_address;
            userInfoEditor.putString("shop_rq_address", shop_rq_address).apply();
        }

        public String getOfficialPosition() {
            return officialPosition;
        }

        public void setOfficialPosition(String officialPosition) {
            this.officialPosition = officialPosition;
            userInfoEditor.putString("officialPosition", officialPosition).apply();
        }

        public String getEarningPosition() {
            return EarningPosition;
        }

        /**
         * The parameter is lower-case and the field is not, so the assignment needs no this
         * prefix.
         */
        public void setEarningPosition(String earningPosition) {
            EarningPosition = earningPosition;
            userInfoEditor.putString("EarningPosition", earningPosition).apply();
        }

        public int getSubscribe() {
            return subscribe;
        }

        /**
         * Stored as an int like is_vip; 0 is both the default and the value after clear().
         */
        public void setSubscribe(int subscribe) {
            this.subscribe = subscribe;
            userInfoEditor.putInt("subscribe", subscribe).apply();
        }

        public String getCardAddress() {
            return cardAddress;
        }

        public void setCardAddress(String cardAddress) {
            this.cardAddress = cardAddress;
            userInfoEditor.putString("cardAddress", cardAddress).apply();
        }

        public String getRq_user_id() {
            return rq_user_id;
        }

        public void setRq_user_id(String rq_user_id) {
            this.rq_user_id = rq_user_id;
            userInfoEditor.putString("rq_user_id", rq_user_id).apply();
        }

        public boolean isEmailRedPointState() {
            return emailRedPointState;
        }

        /**
         * Flags like this one start false, both on first load and after clear().
         */
        public void setEmailRedPointState(boolean emailRedPointState) {
            this.emailRedPointState = emailRedPointState;
            userInfoEditor.putBoolean("emailRedPointState", emailRedPointState).apply();
        }

        public boolean isPerformRedPointState() {
            return performRedPointState;
        }

        public void setPerformRedPointState(boolean performRedPointState) {
            this.performRedPointState = performRedPointState;
            userInfoEditor.putBoolean("performRedPointState", performRedPointState).apply();
        }

    }
}
