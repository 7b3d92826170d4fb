package com.dralevo.fenxiao.activity;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Consumer;

/**
 * Rx consumer that casts each emitted result to BaseEntity and passes it, with its LoginActivity,
 * to its onVersionLoaded. Any other type throws ClassCastException.
 */
final class LoginResultConsumer implements Consumer {
    private final LoginActivity activity;

    private LoginResultConsumer(LoginActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(LoginActivity activity) {
        return new LoginResultConsumer(activity);
    }

    @Override
    public void accept(Object result) {
        this.activity.onVersionLoaded((BaseEntity) result);
    }
}
