/*
 * Earning notice response: a list of notices plus an unread count as a string. Each notice carries
 * time, position, income, from_type, course name, nickname and a double balance.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class EarningNoticesEntity extends BaseOldEntity {

    public EarningNoticesBean res_data;

    public static class EarningNoticesBean {
        public List<EarningNoticesInfo> inform_info_list;
        public String unread_count;
    }

    public static class EarningNoticesInfo {
        public String create_time;
        public String position;
        public String income;
        public String from_type;
        public String course_name;
        public double balance;
        public String nick_name;
    }
}
