/*
 * Extension list response whose entries hold an image, title, type, link target and series flag,
 * with creation time and position kept as strings.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class ExtensionListEntity extends BaseOldEntity {

    public ExtensionListBean res_data;

    public static class ExtensionListBean {
        public List<ExtensionListInfo> extension_info_list;
    }

    public static class ExtensionListInfo {
        public String create_time;
        public String position;
        public String extension_img;
        public String extension_title;
        public String type;
        public String link_to;
        public String is_series;


    }
}
