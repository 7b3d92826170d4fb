/*
 * Filters responses in an RxJava chain. Code 000003 is dropped, and it calls logout(1) if the user
 * is logged in. Every other response passes.
 */
package com.dralevo.fenxiao.subscriber;

import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Predicate;

public class LoginExpiredPredicate implements Predicate<BaseEntity> {

    @Override
    public boolean test(BaseEntity entity) {

        if ("000003".equals(entity.code)) {
            if (SPEngine.getSPEngine().isLoginState()) {
                MyApplication.getInstance().logout(1);
            }
            return false;
        }

        return true;
    }

}
