package org.brinovio.master.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens: BrinovioActivity pushes itself in onCreate and pops itself in
 * onDestroy; the top is the current screen.
 */
public class EPActivityManager {

    private static final EPActivityManager activityManager = new EPActivityManager();

    /**
     * Stack is synchronized. The loops below iterate over copies, so finish can remove entries
     * while looping.
     */
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static EPActivityManager getActivityManager() {
        return activityManager;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /**
     * Only takes the activity off the stack; it is not finished.
     */
    public void popActivity(Activity activity) {
        // Uses remove rather than pop, because the destroyed activity need not be on top.
        activityStack.remove(activity);
    }

    /**
     * The most recently pushed activity, or null when the stack is empty.
     */
    public Activity getCurrentActivity() {
        synchronized (activityStack) {
            // The lock keeps isEmpty and peek consistent with each other.
            return activityStack.isEmpty() ? null : activityStack.peek();
        }
    }

    /**
     * Finishes every stacked activity of that class and takes it off the stack.
     */
    public void popActivityByClass(Class<?> cls) {
        // Only an exact class match counts. Subclasses are not finished.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass() == cls) {
                finish(activity);
            }
        }
    }

    /**
     * Finishes every stacked activity that is not of that class.
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass() != cls) {
                finish(activity);
            }
        }
    }

    public void popAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            finish(activity);
        }
    }

    private void finish(Activity activity) {
        activityStack.remove(activity);
        // Removed before finish, so the later popActivity from onDestroy finds nothing to remove.
        activity.finish();
    }
}
