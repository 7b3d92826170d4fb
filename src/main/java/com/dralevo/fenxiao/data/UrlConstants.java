/*
 * Builds every request address once, at class initialisation, by appending a fixed path to HOST.
 * Nothing here reads the server setting again, so a change to the fenxiao.server property after
 * the class has loaded is not seen. The constants form public/user, course, shop and distributer
 * groups that only name endpoints; callers choose the HTTP method, parameters and reply handling.
 */
package com.dralevo.fenxiao.data;

import com.dralevo.core.data.Constants;

/**
 * Addresses of the Volley requests in engine/*Api, under the server (EnvironmentVariable.SERVER)
 * plus Constants.public_host. The SHOP_* paths that end in "/" take the shop id after them.
 */
public class UrlConstants {

    /**
     * Uses SERVER as given, trailing slash kept, not the trimmed PREFIX that the Retrofit services
     * use.
     */
    private static final String HOST = EnvironmentVariable.SERVER + Constants.public_host;

    public static final String PUBLIC_GET_TIME = HOST + "public/time";
    public static final String PUBLIC_GET_VERSION = HOST + "public/version";
    public static final String PUBLIC_UPLOAD_TOKEN = HOST + "public/upload/token";
    /**
     * Login, phone login, code sending and phone binding sit under user/ even though their
     * constants carry the PUBLIC_ prefix.
     */
    public static final String PUBLIC_LOGIN = HOST + "user/login";
    public static final String PUBLIC_GET_PHONE_LOGIN = HOST + "user/phone_login";
    public static final String PUBLIC_SEND_VERIFICATION_CODE = HOST + "user/verification_code";
    public static final String PUBLIC_BIND_PHONE = HOST + "user/bind_phone";
    public static final String PUBLIC_GET_USERINFO = HOST + "user/info";
    public static final String PUBLIC_UPDATE_USERINFO = HOST + "user/info/update";
    public static final String PUBLIC_MY_COURSE = HOST + "user/courses";
    public static final String PUBLIC_MY_COSTHISTORY = HOST + "user/cost_history";

    public static final String COURSE_LIST = HOST + "course/list";
    public static final String COURSE_COLUMN_LIST = HOST + "course/column_list";
    public static final String COURSE_CLASSIFY_LIST = HOST + "course/classify_list";
    public static final String COURSE_SEARCH_LIST = HOST + "course/search";
    public static final String COURSE_POSTER = HOST + "course/posters";

    /**
     * SHOP_INFO ends without a slash and SHOP_INFO_PUT with one, so only the latter takes an id
     * after it.
     */
    public static final String SHOP_INFO = HOST + "shop/info";
    public static final String SHOP_INFO_PUT = HOST + "shop/info/";
    /**
     * Example: with shop id 42, SHOP_COURSE_LIST + "42" gives HOST + "shop/course_list/42".
     */
    public static final String SHOP_COURSE_LIST = HOST + "shop/course_list/";
    public static final String SHOP_COURSE_IDS = HOST + "shop/course_ids/";
    public static final String SHOP_SALAS_STATISTICS = HOST + "shop/sales/";
    public static final String SHOP_CUSTOM_SHOP_STATISTICS = HOST + "shop/customers/";
    public static final String SHOP_CUSTOM_BUY_RECODERS = HOST + "shop/customer_records/";

    public static final String DISTRIBUTER_ACCOUNT = HOST + "distributer/account";
    public static final String DISTRIBUTER_WECHAT_WITHDRAW = HOST + "distributer/withdraw";
    public static final String DISTRIBUTER_WITHDRAW_HISTORY = HOST + "distributer/withdraw_history";
    public static final String DISTRIBUTER_INCOME = HOST + "distributer/income";
    public static final String DISTRIBUTER_STUDENT_LIST = HOST + "distributer/students";
    public static final String DISTRIBUTER_TUTOR_INFO = HOST + "distributer/tutor";
    /**
     * Official and earning notices share the distributer/notices/ parent and differ only in the
     * last segment.
     */
    public static final String DISTRIBUTER_OFFICIAL_NOTICE = HOST + "distributer/notices/official";
    public static final String DISTRIBUTER_EARNING_NOTICE = HOST + "distributer/notices/earning";
    public static final String DISTRIBUTER_EXTENSION_LIST = HOST + "distributer/extension/list";
    public static final String DISTRIBUTER_EXTENSION_INDEX = HOST + "distributer/extension/index";
}
