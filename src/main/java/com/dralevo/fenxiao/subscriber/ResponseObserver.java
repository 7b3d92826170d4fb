/*
 * Inspects only BaseEntity values. A failed entity has its msg logged, and code 000003 while
 * logged in calls logout(1). Other value types, errors, completion and the Disposable are ignored.
 */
package com.dralevo.fenxiao.subscriber;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.engine.entity.BaseEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ResponseObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(T value) {
        if (value instanceof BaseEntity) {
            BaseEntity entity = (BaseEntity) value;
            if (!entity.isSuccess()) {
                LogUtils.log("系统错误:" + entity.msg);
            }
            // 000003：登录失效
            if ("000003".equals(entity.code) && SPEngine.getSPEngine().isLoginState()) {
                MyApplication.getInstance().logout(1);
            }
        }
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
