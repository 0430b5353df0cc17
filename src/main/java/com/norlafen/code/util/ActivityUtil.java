package com.norlafen.code.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the open screens that take part in logout and app exit. Screens add themselves in
 * onCreate; finishAllActivity closes every one still open. Only weak references are kept, so a
 * destroyed screen is never held in memory by the registry.
 */
public class ActivityUtil {

    private static ActivityUtil instance;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    protected ActivityUtil() {
    }

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Entries whose screen is gone are dropped, so the list does not grow forever.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    /**
     * Finishes every registered screen that is not already finishing, newest first, and empties
     * the registry.
     */
    public synchronized void finishAllActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * Leaves the app by closing all registered screens. The process itself is left to Android.
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }
}
