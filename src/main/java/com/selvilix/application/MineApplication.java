/*
 * Application subclass that publishes itself through a static getter and keeps a static list of
 * registered activities so finishAll can close them together. Both are set in onCreate, so
 * getInstance returns null and the list methods fail before it runs.
 */
package com.selvilix.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MineApplication extends Application {
    private static MineApplication instance = null;
    public static List activities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        activities = new ArrayList();
    }

    public synchronized static MineApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Activities that are already finishing are skipped. Nothing is removed from the list
        // here, so removal is left to removeActivity.
        for (Iterator iterator = activities.iterator(); iterator.hasNext(); ) {
            Activity activity = (Activity)iterator.next();

            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
