/*
 * Tracks the SDK's open screens in one list. DYBaseActivity adds itself on create and removes
 * itself on destroy, and closeAllActivity finishes every tracked screen at once.
 */
package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面管理，结果返回时关闭所有页面
 */
public class ActivityManager {

    private static volatile ActivityManager activityManager = null;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getInstance() {
        if (activityManager == null) {
            synchronized (ActivityManager.class) {
                if (activityManager == null) {
                    activityManager = new ActivityManager();
                }
            }
        }
        return activityManager;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void closeAllActivity() {
        // Iterates over a copy so removals triggered by finishing cannot disturb the loop. The
        // list is cleared afterwards either way.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
