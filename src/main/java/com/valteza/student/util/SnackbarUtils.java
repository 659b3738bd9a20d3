/*
 * Tracks live activities in a static list, in creation order, through lifecycle callbacks, and
 * shows a Snackbar on the decor view of the newest or second-newest one. registerActivityCallbacks
 * must run before either show method can do anything. Registering a second time would add each
 * activity to the list twice.
 */
package com.valteza.student.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * Snackbar提示工具类
 */
public class SnackbarUtils
{
    /**
     * Activities are added on create and removed on destroy, so the last entry is the most
     * recently created live activity, not necessarily the one in front.
     */
    private static List<Activity> activityStack = new ArrayList<>();

    private Application application;

    /**
     * Does nothing while fewer than two activities are tracked.
     */
    public static void showSnackbarOnPreviousActivity(String content)
    {
        if (activityStack.size() >= 2)
        {
            Snackbar.make(activityStack.get(activityStack.size() - 2).getWindow().getDecorView(), content, Snackbar.LENGTH_LONG).show();
        }
    }

    public static void registerActivityCallbacks(Application application)
    {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle)
            {
                activityStack.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {

            }

            @Override
            public void onActivityPaused(Activity activity)
            {

            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
                activityStack.remove(activity);
            }
        });
    }

    public static void showSnackbarOnCurrentActivity(String content)
    {
        // Throws IndexOutOfBoundsException when no activity is tracked.
        Snackbar.make(activityStack.get(activityStack.size() - 1).getWindow().getDecorView(), content, Snackbar.LENGTH_SHORT).show();
    }

}
