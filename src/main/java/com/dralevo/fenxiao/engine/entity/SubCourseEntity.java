/*
 * Response wrapper whose res_data carries the SubCourse records under c_course_info_list.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SubCourseEntity extends BaseOldEntity {

    public SubCourseResData res_data;

    public static class SubCourseResData {
        public List<SubCourse> c_course_info_list;
    }
}
