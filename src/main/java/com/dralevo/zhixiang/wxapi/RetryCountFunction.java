/*
 * Zipper for the retry stream that drops each error and passes on the delay value paired with it,
 * shared as a stateless singleton.
 */
package com.dralevo.zhixiang.wxapi;

import io.reactivex.functions.BiFunction;

final class RetryCountFunction implements BiFunction {

    private RetryCountFunction() {
    }

    private static final RetryCountFunction instance = new RetryCountFunction();

    public static BiFunction getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object o, Object o2) {
        Throwable throwable = (Throwable) o;
        Integer count = (Integer) o2;
        return count;
    }
}
