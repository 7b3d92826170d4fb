/*
 * Lazily created singleton supplying RxJava schedulers: io() returns the shared I/O scheduler, and
 * mainThread() and its alias ui() return the Android main-thread scheduler.
 */
package com.dralevo.fenxiao.scheduler;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AppSchedulers implements SchedulerProvider {

    @Nullable
    private static AppSchedulers instance;

    private AppSchedulers() {
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized AppSchedulers getInstance() {
        if (instance == null) {
            instance = new AppSchedulers();
        }
        return instance;
    }

    @NonNull
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    @NonNull
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * The main thread, under the name most callers use.
     */
    @NonNull
    public Scheduler ui() {
        return mainThread();
    }
}
