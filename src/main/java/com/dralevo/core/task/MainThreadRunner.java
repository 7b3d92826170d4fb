/*
 * Creates one shared TaskQueueHandler on the main looper with a 100 ms slice on first use, and
 * queues each runnable on it so the main thread runs them in order.
 */
package com.dralevo.core.task;

import android.os.Looper;

public class MainThreadRunner {

    private static TaskQueueHandler handler = null;
    
    private static TaskQueueHandler getHandler() {
        // Checked again inside the class lock, so two first callers racing here still create only
        // one handler.
        if (handler == null) {
            synchronized (MainThreadRunner.class) {   
                if (handler == null) {
                    handler = new TaskQueueHandler(Looper.getMainLooper(), 100);
                }
            }
        }
        return handler;
    }

    public static void runOnMain(Runnable runnable) {
        getHandler().enqueue(runnable);
    }
}
