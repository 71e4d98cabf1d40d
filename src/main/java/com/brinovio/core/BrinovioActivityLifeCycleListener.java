/*
 * Keeps one shared count of activities that lies between onActivityStarted and onActivityStopped,
 * and isForeground reads that count; the other callbacks are empty. The count only moves once the
 * object from getInstance is registered through Application.registerActivityLifecycleCallbacks.
 */
package com.brinovio.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities so that the app can tell whether it is in the foreground.
 */
public class BrinovioActivityLifeCycleListener implements Application.ActivityLifecycleCallbacks {
    private static final BrinovioActivityLifeCycleListener instance = new BrinovioActivityLifeCycleListener();
    /**
     * Each start adds one and each stop takes one away, so with two activities started and one
     * stopped the count is 1 and isForeground returns true.
     */
    private int startedCount = 0;

    public static BrinovioActivityLifeCycleListener getInstance() {
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
