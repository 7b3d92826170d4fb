/*
 * Zone payload without code or msg: each zone has an id, a name and its own list of CourseBean
 * items.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class DynamicPrefectureEntity {


    public List<DynamicPrefecture> prefecture_info_list;

    public static class DynamicPrefecture {

        //专区id
        public String prefecture_id;
        //专区名称
        public String prefecture_name;

        public List<CourseBean> course_info_list;
    }
}
