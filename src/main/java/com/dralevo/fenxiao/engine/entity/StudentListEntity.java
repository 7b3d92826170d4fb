/*
 * Holds a student list response: res_data bundles an invite code, an offer amount, a card address
 * and the list of students.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

/**
 * 学员列表Entity
 */

public class StudentListEntity extends BaseOldEntity {

    public StudentListBean res_data;

    public static class StudentListBean {
        public String invite_code;
        /**
         * student_offer is a double, while each StudentBean carries offer_money as a String, so
         * the two need different handling.
         */
        public double student_offer;
        public String rq_card_address;
        public List<StudentBean> student_info_list;
    }

    public static class StudentBean {
        public String nick_name;
        public String create_time;
        public String offer_money;
        public String position;
    }

}
