/*
 * Declares a Retrofit PUT that sends a string map as the JSON body to the shop path for shop_id.
 */
package com.dralevo.fenxiao.api;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ShopApi {

    // 修改课程上架状态
    @PUT("shop/course/putaway/{shop_id}")
    Observable<BaseEntity> putawayCourse(@Path("shop_id") String shop_id, @Body Map<String, String> params);

}
