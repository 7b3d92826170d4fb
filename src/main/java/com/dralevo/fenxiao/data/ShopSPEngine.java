/*
 * Keeps the user's shop in memory fields mirrored in a private preference file. The constructor
 * reads every key, and setShopInfoEntity overwrites all fields from a server reply. The
 * single-field setters and the course-total steps write through one Editor. clear wipes the file
 * and reloads, so every getter then returns its default. The first getInstance call needs
 * MyApplication to be set, since the constructor takes its preferences from it.
 */
package com.dralevo.fenxiao.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.engine.entity.ShopInfoEntity;

import java.util.Collection;
import java.util.HashSet;

/**
 * Singleton over the "shopinfo" preference file holding the user's shop, as core SPEngine does for
 * the user. Getters return fields cached at load time; setters update the field and persist with
 * apply().
 */
public class ShopSPEngine {

    private static ShopSPEngine instance;
    private SharedPreferences sharedPreferences;
    /**
     * One Editor serves the instance's whole life; every write ends in apply(), which persists
     * asynchronously.
     */
    private SharedPreferences.Editor editor;

    private String shop_id;
    private String shop_name;
    private String avatar_address;
    private String shop_seq;
    private String join_share_url;
    private String share_url;
    private String shop_remark;
    private int visit_times;
    private int course_total;
    private int order_month;
    private int order_today;

    public static ShopSPEngine getInstance() {
        if (instance == null) {
            synchronized (ShopSPEngine.class) {
                if (instance == null) {
                    instance = new ShopSPEngine();
                }
            }
        }
        return instance;
    }

    private ShopSPEngine() {
        // Requires MyApplication.onCreate to have run, since getInstance() is read here.
        sharedPreferences = MyApplication.getInstance().getSharedPreferences("shopinfo", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        load();
    }

    private void load() {
        // Absent keys fall back to "" for text and 0 for counters, which is also the state after
        // clear().
        shop_id = sharedPreferences.getString("shop_id", "");
        shop_name = sharedPreferences.getString("shop_name", "");
        avatar_address = sharedPreferences.getString("avatar_address", "");
        shop_seq = sharedPreferences.getString("shop_seq", "");
        join_share_url = sharedPreferences.getString("join_share_url", "");
        share_url = sharedPreferences.getString("share_url", "");
        shop_remark = sharedPreferences.getString("shop_remark", "");
        visit_times = sharedPreferences.getInt("visit_times", 0);
        course_total = sharedPreferences.getInt("course_total", 0);
        order_month = sharedPreferences.getInt("order_month", 0);
        order_today = sharedPreferences.getInt("order_today", 0);
    }

    /**
     * Stores the shop a reply carries; a reply without one leaves no shop stored.
     */
    public void setShopInfoEntity(ShopInfoEntity entity) {
        // A null reply is ignored and the current shop stays.
        if (entity == null) {
            return;
        }
        if (entity.res_data == null) {
            clear();
            return;
        }
        ShopInfoEntity.ShopInfo shop = entity.res_data;
        shop_id = shop.shop_id;
        shop_name = shop.shop_name;
        avatar_address = shop.avatar_address;
        shop_seq = shop.shop_seq;
        join_share_url = shop.join_share_url;
        share_url = shop.share_url;
        shop_remark = shop.shop_remark;
        // Without statistics_info the four counters keep their previous values, but they are still
        // written back below.
        if (shop.statistics_info != null) {
            visit_times = shop.statistics_info.visit_times;
            course_total = shop.statistics_info.course_total;
            order_month = shop.statistics_info.order_month;
            order_today = shop.statistics_info.order_today;
        }
        // All eleven keys go out in one apply, so the file is not left with part of a new shop.
        editor.putString("shop_id", shop_id).putString("shop_name", shop_name)
                .putString("avatar_address", avatar_address).putString("shop_seq", shop_seq)
                .putString("join_share_url", join_share_url).putString("share_url", share_url)
                .putString("shop_remark", shop_remark).putInt("visit_times", visit_times)
                .putInt("course_total", course_total).putInt("order_month", order_month)
                .putInt("order_today", order_today).apply();
    }

    /**
     * Forgets the stored shop, e.g. when its user logs out.
     */
    public void clear() {
        // editor.clear() drops every key in the file, the stored course-id set included; load()
        // then resets the fields to their defaults.
        editor.clear().apply();
        load();
    }

    public void setShopCourseids(Collection<String> courseIds) {
        // The collection is copied into a new HashSet, so later changes to the caller's collection
        // do not reach the stored set; a null collection throws NullPointerException.
        editor.putStringSet("shopCourseIds", new HashSet<>(courseIds)).apply();
    }

    public void addOneCourseTotal() {
        // Example: a total of 5 becomes 6 both in memory and in the file.
        course_total++;
        editor.putInt("course_total", course_total).apply();
    }

    public void reduceOneCourseTotal() {
        // No lower bound is applied: from 0 this stores -1.
        course_total--;
        editor.putInt("course_total", course_total).apply();
    }

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        // The field changes at once; the file follows asynchronously through apply.
        this.shop_name = shop_name;
        editor.putString("shop_name", shop_name).apply();
    }

    public String getShop_remark() {
        return shop_remark;
    }

    public void setShop_remark(String shop_remark) {
        this.shop_remark = shop_remark;
        editor.putString("shop_remark", shop_remark).apply();
    }

    public String getAvatar_address() {
        return avatar_address;
    }

    public void setAvatar_address(String avatar_address) {
        this.avatar_address = avatar_address;
        editor.putString("avatar_address", avatar_address).apply();
    }

    public String getShop_seq() {
        return shop_seq;
    }

    public String getJoin_share_url() {
        return join_share_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public int getVisit_times() {
        return visit_times;
    }

    /**
     * Holds the last server statistics plus any add or reduce calls made since.
     */
    public int getCourse_total() {
        return course_total;
    }

    public int getOrder_month() {
        return order_month;
    }

    /**
     * Counters come only from a reply's statistics_info or the file; the course-total steps are
     * the only other way to change one.
     */
    public int getOrder_today() {
        return order_today;
    }
}
