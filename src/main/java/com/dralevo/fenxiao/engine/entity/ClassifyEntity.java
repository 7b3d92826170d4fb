/*
 * Models the category list response: res_data holds pairs of classify id and display name.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class ClassifyEntity extends BaseOldEntity {
    public static class ClassifyResData {
        public List<ClassifyBean> classify_info_list;
    }

    public static class ClassifyBean {
        public String classify_id;
        public String classify_name;
    }

    public ClassifyResData res_data;
}
