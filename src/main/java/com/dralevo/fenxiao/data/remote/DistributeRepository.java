/*
 * Singleton holding a Retrofit ApiMarker service for "/sharing-server-user-distributer/". It
 * declares no request methods of its own.
 */
package com.dralevo.fenxiao.data.remote;

import com.dralevo.fenxiao.data.source.DistributeDataSource;
import com.dralevo.fenxiao.network.RetrofitClient;
import com.dralevo.fenxiao.api.ApiMarker;

public class DistributeRepository implements DistributeDataSource {
    private static DistributeRepository sDistributeRepository;

    private ApiMarker mDistributeService;

    private DistributeRepository() {
        mDistributeService = RetrofitClient.getInstance().getService(ApiMarker.class, "/sharing-server-user-distributer/");
    }

    /**
     * The double-checked null test creates at most one instance, even when first calls race.
     */
    public static DistributeRepository getInstance() {
        if (sDistributeRepository == null) {
            synchronized (DistributeRepository.class) {
                if (sDistributeRepository == null) {
                    sDistributeRepository = new DistributeRepository();
                }
            }
        }
        return sDistributeRepository;
    }
}
