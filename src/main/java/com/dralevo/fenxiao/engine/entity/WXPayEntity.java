/*
 * WeChat Pay bill response: res_data holds the fields that PayRequestFunction copies one to one
 * into a PayReq.
 */
package com.dralevo.fenxiao.engine.entity;

import com.google.gson.annotations.SerializedName;

public class WXPayEntity extends BaseOldEntity {

    public WXPayBean res_data;

    public static class WXPayBean {
        /**
         * package is a Java keyword, so Gson maps the JSON key package to packageValue.
         */
        @SerializedName("package")
        public String packageValue;
        public String nonceStr;

        public String timeStamp;
        public String partnerid;
        public String prepayid;
        public String paySign;

        @Override
        public String toString() {
            return "WXPayBean{" +
                    "packageValue='" + packageValue + '\'' +
                    ", paySign='" + paySign + '\'' +
                    ", nonceStr='" + nonceStr + '\'' +
                    ", timeStamp='" + timeStamp + '\'' +
                    ", prepayid='" + prepayid + '\'' +
                    ", partnerid='" + partnerid + '\'' +
                    '}';
        }
    }
}
