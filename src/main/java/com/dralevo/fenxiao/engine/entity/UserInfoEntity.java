/*
 * User profile response: res_data carries nickname, avatar address and two int counters, follower
 * count and course total, which stay 0 when unset.
 */
package com.dralevo.fenxiao.engine.entity;

/**
 * 用户信息Entity
 */

public class UserInfoEntity extends BaseOldEntity {

    public UserInfoBean res_data;

    public static class UserInfoBean {
        /**
         * 昵称
         */
        public String nick_name;
        public String avatar_address;
        /**
         * 关注者数量
         */
        public int subscribe;
        /**
         * 课程总数
         */
        public int course_num;
    }

}
