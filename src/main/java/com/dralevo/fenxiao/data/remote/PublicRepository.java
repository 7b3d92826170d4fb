/*
 * Singleton implementation of PublicDataSource backed by a Retrofit UserApi for
 * "/sharing-server-user-common/". It covers WeChat Pay bills, system config, app version and
 * lecturer info, each run on Injection's io scheduler.
 */
package com.dralevo.fenxiao.data.remote;

import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.data.source.PublicDataSource;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommonInfoEntity;
import com.dralevo.fenxiao.engine.entity.LecturerInfoEntity;
import com.dralevo.fenxiao.engine.entity.VersionEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.network.RetrofitClient;
import com.dralevo.fenxiao.api.UserApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class PublicRepository implements PublicDataSource {
    private static PublicRepository sPublicRepository;

    private UserApi mPublicService;

    private PublicRepository() {
        mPublicService = RetrofitClient.getInstance().getService(UserApi.class, "/sharing-server-user-common/");
    }

    public static PublicRepository getInstance() {
        if (sPublicRepository == null) {
            synchronized (PublicRepository.class) {
                if (sPublicRepository == null) {
                    sPublicRepository = new PublicRepository();
                }
            }
        }
        return sPublicRepository;
    }

    @Override
    public Observable<BaseEntity<WXPayEntity.WXPayBean>> postWXBill(String orderType, String goodId, String inviteCode) {
        // For example, orderType "1", goodId "c9" and an empty inviteCode give {profit_type=1,
        // course_id=c9, platform=1}.
        Map<String, String> params = new HashMap<>();
        params.put("profit_type", orderType);
        if (!StringUtils.isEmpty(goodId)) {
            params.put("course_id", goodId);
        }
        // Only order type "0" adds the shop id, read from ShopSPEngine at call time. Writing
        // "0".equals(orderType) also keeps a null orderType from throwing.
        if ("0".equals(orderType)) {
            params.put("shop_id", ShopSPEngine.getInstance().getShop_id());
        }
        if (!StringUtils.isEmpty(inviteCode)) {
            params.put("invite_code", inviteCode);
        }
        // platform is set to "1" on every bill, whatever the other arguments.
        params.put("platform", "1");
        return mPublicService.createWxPayBill(params).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<CommonInfoEntity>> getCommonConfig() {
        return mPublicService.getSysConfig().subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<VersionEntity>> getCurrentVersion() {
        return mPublicService.getAppVersion().subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity<LecturerInfoEntity>> getLecturerInfo(String id) {
        return mPublicService.getLecturerInfo(id).subscribeOn(Injection.provideScheduler().io());
    }

    @Override
    public Observable<BaseEntity> confirmWeChatBill(String payType, String outTradeNo) {
        // Both values are passed through unchanged to queryWxPayOrder.
        return mPublicService.queryWxPayOrder(payType, outTradeNo).subscribeOn(Injection.provideScheduler().io());
    }


}
