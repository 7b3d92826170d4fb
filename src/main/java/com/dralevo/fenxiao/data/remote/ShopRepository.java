/*
 * Singleton implementation of ShopDataSource backed by a Retrofit ShopApi for
 * "/sharing-server-shop/". Its one call shelves or unshelves a course in the stored shop, run on
 * Injection's io scheduler.
 */
package com.dralevo.fenxiao.data.remote;

import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.data.source.ShopDataSource;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.network.RetrofitClient;
import com.dralevo.fenxiao.api.ShopApi;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

public class ShopRepository implements ShopDataSource {
    private static ShopRepository sShopRepository;

    private ShopApi mShopService;

    private ShopRepository() {
        mShopService = RetrofitClient.getInstance().getService(ShopApi.class, "/sharing-server-shop/");
    }

    /**
     * The double-checked null test creates at most one instance, even when first calls race.
     */
    public static ShopRepository getInstance() {
        if (sShopRepository == null) {
            synchronized (ShopRepository.class) {
                if (sShopRepository == null) {
                    sShopRepository = new ShopRepository();
                }
            }
        }
        return sShopRepository;
    }

    @Override
    public Observable<BaseEntity> courseShelfOrNot(String courseId, String shelfType) {
        // The body carries course_id and putaway_type. shelfType is passed as given, with no check
        // of its value.
        Map<String, String> param = new HashMap<>();
        param.put("course_id", courseId);
        param.put("putaway_type", shelfType);
        // The shop in the path comes from ShopSPEngine at call time, not from an argument.
        // Changing the stored shop changes which shop's course is shelved.
        return mShopService.putawayCourse(ShopSPEngine.getInstance().getShop_id(), param).subscribeOn(Injection.provideScheduler().io());
    }
}
