/*
 * retryWhen handler that pairs each upstream error with a delay value and maps the pair through
 * RetryDelayFunction.
 */
package com.dralevo.zhixiang.wxapi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

final class RetryWhenFunction implements Function {

    private RetryWhenFunction() {
    }

    private static final RetryWhenFunction instance = new RetryWhenFunction();

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        Observable<Throwable> errorLoadable = (Observable<Throwable>) o;
        // Worked through: errors one to four each wait one second and resubscribe; the fifth meets
        // 100 and becomes an error, so the source runs at most five times.
        Observable<Integer> retries = Observable.just(1, 1, 1, 1, 100);
        return errorLoadable.zipWith(retries, RetryCountFunction.getInstance()).flatMap(RetryDelayFunction.getInstance());
    }
}
