/*
 * Spending history response: each entry has a consumer_behavior text, payment amount, creation
 * time and a long position value.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CostHistoryEntity extends BaseOldEntity {

    public CostHistoryList res_data;

    public static class CostHistoryList {
        public List<CostHistoryBean> cost_info_list;

    }

    public static class CostHistoryBean {
        public String consumer_behavior;
        public float payment;
        public long create_time;
        public long position;
    }
}
