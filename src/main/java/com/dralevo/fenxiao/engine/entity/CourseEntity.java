/*
 * Course list response whose res_data wraps a list of CourseBean items.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CourseEntity extends BaseOldEntity {

    public CourseInfoList res_data;

    public static class CourseInfoList {
        public List<CourseBean> course_info_list;
    }
}
