/*
 * Declares user-level endpoints as a Retrofit interface built by RetrofitClient.getService. It
 * covers system configuration, lecturer info, the latest app version, and creating and then
 * querying a payment order.
 */
package com.dralevo.fenxiao.api;

import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommonInfoEntity;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.VersionEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * createWxPayBill posts a string map and returns the bill payload. queryWxPayOrder sends prepay_id
 * and profit_type as query parameters, and Retrofit drops either one from the URL when it is null.
 */
public interface UserApi {

    // 获取公共信息
    @GET("user/common/sys/configuration")
    Observable<BaseEntity<CommonInfoEntity>> getSysConfig();

    // 获取讲师信息
    @GET("user/common/lecturer/{lecturer_id}/info")
    Observable<BaseEntity<LecturerInfoEntity>> getLecturerInfo(@Path("lecturer_id") String lecturer_id);

    // 生成微信支付订单
    @POST("user/common/payment/weixin/bill")
    Observable<BaseEntity<WXPayEntity.WXPayBean>> createWxPayBill(@Body Map<String, String> map);

    // 查询微信支付订单
    @GET("user/common/payment/weixin/orderquery")
    Observable<BaseEntity> queryWxPayOrder(@Query("prepay_id") String prepay_id, @Query("profit_type") String profit_type);

    // 获取最新版本信息
    @GET("user/common/sys/version/now")
    Observable<BaseEntity<VersionEntity>> getAppVersion();

}
