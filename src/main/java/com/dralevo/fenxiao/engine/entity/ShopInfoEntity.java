/*
 * Describes a shop response: the inherited envelope carries res_data, which holds the shop's id,
 * name, avatar, share links and remark. It also nests a block of visit, course and order counters.
 */
package com.dralevo.fenxiao.engine.entity;

/**
 * 商铺信息Entity
 */

public class ShopInfoEntity extends BaseOldEntity {

    public ShopInfo res_data;

    /**
     * Each counter is an int, so it keeps the Java default of 0 when nothing sets it.
     */
    public class StatisticsInfo {
        public int visit_times;
        public int course_total;
        public int order_month;
        public int order_today;
    }

    public static class ShopInfo {
        //商店id
        public String shop_id;
        //商店名称
        public String shop_name;
        //店主头像
        public String avatar_address;
        public String shop_seq;
        /**
         * 邀请链接
         */
        public String join_share_url;
        public String share_url;
        public String shop_remark;
        //统计信息
        public StatisticsInfo statistics_info;
    }

}
