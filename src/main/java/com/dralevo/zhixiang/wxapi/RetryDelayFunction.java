/*
 * Turns a delay value into the signal that drives a retry: a value below 100 yields a timer of
 * that many seconds, while 100 or more yields an error that ends retrying.
 */
package com.dralevo.zhixiang.wxapi;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

final class RetryDelayFunction implements Function {

    private RetryDelayFunction() {
    }

    private static final RetryDelayFunction instance = new RetryDelayFunction();

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object o) {
        Integer time = (Integer) o;
        if(time >= 100){
            return Observable.error(new Exception());
        }
        return Observable.timer(time, TimeUnit.SECONDS);
    }
}
