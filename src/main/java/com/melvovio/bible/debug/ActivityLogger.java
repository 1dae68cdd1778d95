package com.melvovio.bible.debug;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

import quabevio.melvovio.audio.dash.downloaders.service.activities.DashDownloadServiceIntentHandler;
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.Stack;

import core.otFoundation.logging.otSessionStatus;

/**
 * Tracks activity lifecycle across the app: a stack of created activities, a count of started
 * activities for session sleep time, and a count of resumed activities for foreground status.
 */
public class ActivityLogger implements Application.ActivityLifecycleCallbacks
{
    private static ActivityLogger mInstance;
    private Stack<Activity> mStack = new Stack<>("Activity Stack");
    private ProcessStatusUtil statusUtil;
    private int mNumberRunning = 0;
    private int numStarted = 0;
    private boolean mFirstRun = true;
    private long mTime = 0;
    private int mNumberForground = 0;

    private ActivityLogger()
    {
    }

    /**
     * Lazily creates the single instance on first call.
     */
    public static ActivityLogger Instance()
    {
        if (mInstance == null)
        {
            mInstance = new ActivityLogger();
        }

        return mInstance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        mStack.push(activity);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // We are going to the foreground at this point
        if (mNumberRunning == 0 && !mFirstRun)
        {
            long dif = (System.currentTimeMillis() - mTime);
            // The cast applies to dif before the division, so 90,500 ms gives 90 seconds.
            int NumSecondsSleep = (int) dif / 1000;

            // 600 seconds is the 10 minute limit.
            if (NumSecondsSleep < 600)
            {
                // Sleep time should be less then 10 minutes(ish)
                otSessionStatus.Instance().AddToSessionSleepTime(NumSecondsSleep);
            }
            else
            {
                // We slept for more then 10 minutes, so reset the session timer
                otSessionStatus.Instance().ResetSessionTimer();
            }
        }
        mNumberRunning++;
        mFirstRun = false;

        // How many activities did we start?
        if (numStarted == 0)
        {
            // We are just going into the forground from the backround
            CrashlyticsDelegate.Companion.setBool("background", false);
        }
        numStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        // Resume and pause both skip this activity, so its transitions never change
        // mNumberForground.
        if (activity instanceof DashDownloadServiceIntentHandler)
        {
            // We don't want the dash service to muck things up here
            return;
        }
        // The status helper is built from the first non-skipped activity seen and reused after
        // that.
        if (statusUtil == null)
        {
            statusUtil = new ProcessStatusUtil(activity);
        }
        mNumberForground++;
        statusUtil.setQuabeVioForgroundStatus(true);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (activity instanceof DashDownloadServiceIntentHandler)
        {
            // We don't want the dash service to muck things up here
            return;
        }
        if (statusUtil == null)
        {
            statusUtil = new ProcessStatusUtil(activity);
        }
        mNumberForground--;
        if (mNumberForground == 0)
        {
            statusUtil.setQuabeVioForgroundStatus(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        mNumberRunning--;
        if (mNumberRunning == 0)
        {
            // Records when the last running activity stopped, so the next start can measure how
            // long the app slept.
            mTime = System.currentTimeMillis();
        }

        // Did we stop all our activities?
        numStarted--;
        if (numStarted == 0)
        {
            // We are entering the backround
            CrashlyticsDelegate.Companion.setBool("background", true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        ArrayList<Activity> above = new ArrayList<>();
        while (mStack.size() > 0 && mStack.peek(mStack.size() - 1) != activity)
        {
            above.add(mStack.peek(mStack.size() - 1));
            mStack.pop();
        }
        if (mStack.size() > 0)
        {
            mStack.pop();
        }
        for (int i = above.size() - 1; i >= 0; i--)
        {
            mStack.push(above.get(i));
        }
    }

    /**
     * Number of activities started and not yet stopped.
     */
    public int getCount()
    {
        return mNumberRunning;
    }

    /**
     * Walks the stack from the top and finishes popup-type activities, matched by simple class
     * name. QuabeVioActivity is finished too and ends the walk. Any other activity ends the
     * walk. An empty stack gives size -1, so the loop does not run.
     */
    public void popAllPopups()
    {
        int size = mStack.size() - 1;
        for (int i = size; i >= 0; i--)
        {
            Activity activity = mStack.peek(i);
            if (activity.getClass().getSimpleName().equals("OTFragmentPopup") || activity.getClass().getSimpleName().equals("OTFragmentBurgerMenu") || activity.getClass().getSimpleName().equals("OTFragmentDialog"))
            {
                activity.finish();
            }
            else if (activity.getClass().getSimpleName().equals("QuabeVioActivity"))
            {
                // bible reader is main application, we are done
                activity.finish();
                break;
            }
            else
            {
                // not a popup, stop here
                break;
            }
        }
    }
}
