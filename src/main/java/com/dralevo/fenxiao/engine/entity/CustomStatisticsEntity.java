/*
 * Customer statistics response: a string total plus a page of customers. Each customer has
 * cost_money, cost_times, creation time, position and the shop_customer_id that
 * getCustomBuyRecords takes as customerId.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CustomStatisticsEntity extends BaseOldEntity {

    public CustomStatisticsBean res_data;

    public static class CustomStatisticsBean {
        public String customer_num_total;
        public List<CustomBean> customer_info_list;
    }

    public static class CustomBean {
        public double cost_money;
        public String cost_times;
        public String create_time;
        public UserBean customer_info;
        public String position;
        public String shop_customer_id;
    }

    public static class UserBean {
        public String nick_name;
    }
}
