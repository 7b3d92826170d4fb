/*
 * Purchase records returned by getCustomBuyRecords. Each record carries sale amount, distributor
 * income, time, position, the course title and a user nickname.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CustomBuyRecodsEntity extends BaseOldEntity {

    public CustomBuyRecordList res_data;

    public static class CustomBuyRecodBean {
        public double distributer_income;
        public CourseBean course_info;
        public String create_time;
        public String record_id;
        public String position;
        public double sale_money;
        public UserBean user_info;
    }

    public static class CustomBuyRecordList {
        public List<CustomBuyRecodBean> buy_record_info_list;
    }

    /**
     * This nested CourseBean, holding only course_title, shadows the top-level CourseBean
     * everywhere inside this class.
     */
    public static class CourseBean {
        public String course_title;
    }

    public static class UserBean {
        public String nick_name;
    }



}
