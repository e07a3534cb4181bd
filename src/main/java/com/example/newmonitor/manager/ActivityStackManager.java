package com.example.newmonitor.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the monitor screens that are open (BaseActivity pushes each on create and removes it on
 * destroy), so that logging out can close them all.
 */
public class ActivityStackManager {

    private static final ActivityStackManager manager = new ActivityStackManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getManager() {
        return manager;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every screen on the stack and empties it.
     */
    public void finishAllActivity() {
        List<Activity> open = new ArrayList<>(activities);
        activities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
