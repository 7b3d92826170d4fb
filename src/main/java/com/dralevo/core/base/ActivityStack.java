/*
 * Keeps one process-wide list of open activities in the order they were added; BaseActivity adds
 * itself in onCreate and removes itself in onDestroy, and callers use the list to finish every
 * activity or all but one.
 */
package com.dralevo.core.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 栈管理器，用于管理所有的Activity
 *
 */
public class ActivityStack {

    public static ActivityStack instance = new ActivityStack();
    public List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);

    }

    public void finishAll() {

        try {
            // Walking backwards keeps the remaining indices valid after each removal and finishes
            // the newest activity first; any exception exits the process through System.exit(0).
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.remove(i);
                activity.finish();

            }

        } catch (Exception e) {
            System.exit(0);
        }
    }

    public void finishOthers(Activity currActivity) {
        try {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (currActivity != activity) {
                    activity.finish();
                    activities.remove(i);
                }
            }
        } catch (Exception e) {

        }
    }

}
