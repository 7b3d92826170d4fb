/*
 * Plain holder for a WeChat user profile, with every field a public, unvalidated String.
 */
package com.dralevo.fenxiao.data;

/**
 * 微信用户信息
 */
public class WXUserInfo {

    public String openid;
    public String nickname;
    public String sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;

    @Override
    public String toString() {
        // This prints every field, including the openid and unionid, and a null field appears as
        // "null".
        return "WXUserInfo{" +
                "openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", language='" + language + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", country='" + country + '\'' +
                ", headimgurl='" + headimgurl + '\'' +
                ", unionid='" + unionid + '\'' +
                '}';
    }
}
