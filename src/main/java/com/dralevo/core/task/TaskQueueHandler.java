/*
 * Runs queued work on a Handler's looper in time slices. enqueue adds a runnable and posts an
 * MSG_RUNNABLE message only when runnableScheduled is false, so a burst of calls shares one
 * message. handleMessage drains the queue one item at a time, and once maxRunMillis has passed it
 * posts a fresh message and returns, letting the looper handle other messages between slices.
 * MSG_TASK drains the tasks queue the same way, calling runAndNotify on each SyncTask and tracking
 * taskScheduled instead.
 */
package com.dralevo.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Queue;

final class TaskQueueHandler extends Handler {

    private final int MSG_RUNNABLE = 1;
    private final int MSG_TASK = 2;

    private final Queue<Runnable> runnables;
    private final Queue<SyncTask> tasks;

    /** 此handler队列是否正在运行 */
    private boolean runnableScheduled;
    private boolean taskScheduled;

    // 每次运行时长
    final private int maxRunMillis;

    TaskQueueHandler(Looper looper, int maxRunMillis) {
        super(looper);
        this.maxRunMillis = maxRunMillis;
        runnables = new LinkedList<>();
        tasks = new LinkedList<SyncTask>();
    }

    void enqueue(Runnable runnable) {
        synchronized (runnables) {
            runnables.offer(runnable);
            if (!runnableScheduled) {
                runnableScheduled = true;
                // sendMessage returns false when the looper is quitting; the item stays queued but
                // nothing would run it, so this throws.
                if (!sendMessage(obtainMessage(MSG_RUNNABLE))) {
                    throw new RuntimeException("Could not send handler message");
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_RUNNABLE) {
            boolean rescheduled = false;
            try {
                long started = SystemClock.uptimeMillis();
                while (true) {
                    Runnable polled = null;
                    try {
                        synchronized (runnables) {
                            polled = runnables.poll();
                        }
                    } catch (Exception e) {
                    }

                    // Emptiness is confirmed and the flag cleared within one hold of the lock that
                    // enqueue also takes, so an enqueue that follows sees the flag false and posts
                    // a new message.
                    if (polled == null) {
                        synchronized (runnables) {
                            try {
                                polled = runnables.poll();
                            } catch (Exception e) {
                            }
                            if (polled == null) {
                                runnableScheduled = false;
                                return;
                            }
                        }
                    }

                    polled.run();

                    // With the 100 ms slice from MainThreadRunner, items started at 0 that finish
                    // at 105 ms cause a fresh message and a return; the items left run on that
                    // message.
                    if (SystemClock.uptimeMillis() - started >= maxRunMillis) {
                        if (!sendMessage(obtainMessage(MSG_RUNNABLE))) {
                            throw new RuntimeException("Could not send handler message");
                        }
                        rescheduled = true;
                        return;
                    }
                }
            } finally {
                // If a runnable throws, rescheduled is still false, so the flag is cleared and the
                // next enqueue posts a fresh message.
                runnableScheduled = rescheduled;
            }
        } else if (msg.what == MSG_TASK) {
            boolean rescheduled = false;
            try {
                long started = SystemClock.uptimeMillis();
                while (true) {
                    SyncTask polled = tasks.poll();
                    if (polled == null) {
                        synchronized (tasks) {
                            polled = tasks.poll();
                            if (polled == null) {
                                taskScheduled = false;
                                return;
                            }
                        }
                    }

                    // Each task runs and wakes its waiters before the next one is polled.
                    polled.runAndNotify();

                    if (SystemClock.uptimeMillis() - started >= maxRunMillis) {
                        if (!sendMessage(obtainMessage(MSG_TASK))) {
                            throw new RuntimeException("Could not send handler message");
                        }
                        rescheduled = true;
                        return;
                    }
                }
            } finally {
                taskScheduled = rescheduled;
            }
        } else {
            super.handleMessage(msg);
        }
    }
}
