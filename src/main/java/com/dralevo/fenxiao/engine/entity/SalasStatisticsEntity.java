/*
 * Sales statistics response: totals for sales money, income, sale count and courses, plus
 * student_offer. It also holds a page of sale records, each with time, position, course and user
 * nickname.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SalasStatisticsEntity extends BaseOldEntity {

    public SalasStatisticsBean res_data;

    public static class SalasStatisticsBean {
        public double student_offer;
        public String course_total;
        public double sale_money_total;
        public String sale_num_total;
        public double sale_income_total;
        public List<SalasRecordBean> sale_record_info_list;
    }

    public static class SalasRecordBean {
        public CourseBean course_info;
        public String create_time;
        public String record_id;
        public String position;
        public UserBean user_info;
    }

    /**
     * Nested CourseBean shadowing the top-level one; sale_money and distributer_income sit on the
     * course here, while CustomBuyRecodBean keeps them on the record.
     */
    public static class CourseBean {
        public double distributer_income;

        public double sale_money;

        public String course_title;
    }

    public static class UserBean {
        public String nick_name;
    }
}
