/*
 * Login response: res_data carries avatar, nickname, phone, access token, user id, an int is_vip
 * and login_process.
 */
package com.dralevo.fenxiao.engine.entity;

public class LoginEntity extends BaseOldEntity {

    public LoginBean res_data;

    public static class LoginBean {
        public String avatar_address;
        public String nick_name;
        public String phone;
        public String access_token;
        public String user_id;
        public int is_vip;
        public String login_process;
    }
}
