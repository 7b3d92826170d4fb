/*
 * List of sub-course ids, each with an is_test flag; it has no BaseOldEntity envelope.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SubCourseIdEntity {

    public List<SubCourseIdBean> s_course_ids_list;

    public static class SubCourseIdBean {
        public String s_course_id;
        public boolean is_test;
    }
}
