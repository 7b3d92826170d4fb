/*
 * Shared, stateless Rx consumer that casts each emitted result to BaseEntity and passes it to the
 * static MainActivity.saveCommonConfig, so one instance can serve every subscription.
 */
package com.dralevo.fenxiao.activity;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Consumer;

final class MainResultConsumer implements Consumer {
    private static final MainResultConsumer INSTANCE = new MainResultConsumer();

    private MainResultConsumer() {
    }

    public static Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object result) {
        MainActivity.saveCommonConfig((BaseEntity) result);
    }
}
