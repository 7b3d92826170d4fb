/*
 * Lets callers get the main-thread scheduler without depending on one implementation.
 */
package com.dralevo.fenxiao.scheduler;

import android.support.annotation.NonNull;

import io.reactivex.Scheduler;

public interface SchedulerProvider {

    @NonNull
    Scheduler mainThread();
}
