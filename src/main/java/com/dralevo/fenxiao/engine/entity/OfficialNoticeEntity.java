/*
 * Official notice response: a list of notices with title, content, creation time and position,
 * plus the unread count as a string.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class OfficialNoticeEntity extends BaseOldEntity {

    public OfficialNoticeBean res_data;

    public static class OfficialNoticeBean {
        public List<OfficialNoticeInfo> inform_info_list;
        public String unread_count;
    }

    public static class OfficialNoticeInfo {
        public String create_time;
        public String position;
        public String content;
        public String title;
    }
}
