/*
 * Compile-time constants shared across the app: server address parts, device and environment
 * codes, size and time units, lifecycle step codes, and string codes for upload type and gender.
 * Interface fields are implicitly public static final, so these primitive and String values are
 * inlined into every class that reads them.
 */
package com.dralevo.core.data;

public interface Constants {

    public static final String domin = "http://203.0.113.10:9091/";
    public static final String public_host = "app-server-ifs/v1/";

    public static final String INTENT_TYPE = "type";
    public static final String CHENG_HAO = "\u00d7";
    public static final String WUJIAOXING = "\u2606";
    public static final String MONEY_FLAG = "\u00a5";

    /**
     * 设备类型
     */
    public final static int iOS = 1;
    public final static int ANDROID = 2;

    /**
     * 服务器环境
     */
    public final static int ENV_DEV = 1;  //开发测试环境
    public final static int ENV_TEST = 2;//公共测试 环境
    /**
     * ENV_TYPE below is set to this value, 3. Because it is a constant, it is inlined into its
     * readers, so changing the environment means recompiling them.
     */
    public final static int ENV_PRO = 3;//发布环境

    /**
     * 目前环境
     */
    public final static int ENV_TYPE = ENV_PRO; //目前环境 测试或发布环境


    public static final long KB_SIZE = 1024;
    public static final long MB_SIZE = 1024 * 1024;
    /**
     * The product is computed in int and then widened to long; 1024*1024*1024 = 1073741824 still
     * fits in int.
     */
    public static final long GB_SIZE = 1024 * 1024 * 1024;
    public static final String APP_NAME = "D.Talk";

    /*
     *生命周期
     */
    public static final int LIFE_CYCLE_CREATE = 1;
    public static final int LIFE_CYCLE_START = 2;
    public static final int LIFE_CYCLE_RESUME = 3;
    public static final int LIFE_CYCLE_PAUSE = 4;
    public static final int LIFE_CYCLE_STOP = 5;
    public static final int LIFE_CYCLE_DESTROY = 6;

    public static final String TYPE_UPLOAD_IMAGE = "1";
    public static final String TYPE_UPLOAD_AUDIO = "2";

    public static final String TYPE_UPLOAD_IMAGE_HEAD = "1";

    public static final String GENDER_MALE = "1";
    public static final String GENDER_FEMALE = "0";


    public static final String SHOP_CUSTOM_ID = "shop_customer_id";


    public static final int MINUTE_MILLIS = 1000 * 60;
    public static final int HOUR_MILLIS = 1000 * 60 * 60;
    public static final int DAY_MILLIS = 1000 * 60 * 60 * 24;

}
