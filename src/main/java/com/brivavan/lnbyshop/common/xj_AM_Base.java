/*
 * Keeps a lazily created singleton list of pushed activities. popAllActivity finishes each entry
 * not already finishing and empties the list.
 */
package com.brivavan.lnbyshop.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈管理：记录打开的页面，可一次全部关闭
 */
public class xj_AM_Base {

    private static xj_AM_Base instance;
    private final List<Activity> activityList = new ArrayList<Activity>();

    /**
     * synchronized so two threads cannot create two instances.
     */
    public static synchronized xj_AM_Base getScreenManager() {
        if (instance == null) {
            instance = new xj_AM_Base();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        // Entries stay listed even after they finish on their own, until popAllActivity clears
        // them.
        activityList.add(activity);
    }

    public void popAllActivity() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
