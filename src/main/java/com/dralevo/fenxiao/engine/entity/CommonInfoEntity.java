/*
 * Config payload without code or msg; each ConfigBean pairs a config name with its string value.
 */
package com.dralevo.fenxiao.engine.entity;

public class CommonInfoEntity {

    public CommonInfoBean config_info;

    public static class CommonInfoBean {
        public ConfigBean join_share_web_bg_url;
        public ConfigBean invite_join_web_url;
    }

    public static class ConfigBean {
        public String config_name;
        public String config_value;
    }
}
