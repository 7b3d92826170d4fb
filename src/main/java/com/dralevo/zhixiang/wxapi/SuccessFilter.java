/*
 * Predicate that lets a successful response through and throws for any other, so it never returns
 * false; a failed server result becomes an error that retryWhen can retry.
 */
package com.dralevo.zhixiang.wxapi;

import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.functions.Predicate;

final class SuccessFilter implements Predicate {

    private SuccessFilter() {
    }

    private static final SuccessFilter instance = new SuccessFilter();

    public static Predicate getInstance() {
        return instance;
    }

    @Override
    public boolean test(Object entity) throws Exception {
        BaseEntity baseEntity = (BaseEntity) entity;
        if (!baseEntity.isSuccess()) {
            throw new Exception();
        } else {
            return true;
        }
    }
}
