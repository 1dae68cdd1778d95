/*
 * Posts work onto the Android main thread for the core through one Handler bound to the main
 * looper, either at once or after a delay. Task overloads wrap the task in a MainThreadRunnable
 * from obtain, while Runnable overloads post it directly. assertBackground reports, without
 * stopping execution, when code meant for a background thread runs on the main thread.
 */
package com.melvovio.bible.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import quabevio.melvovio.activities.main.MainThreadRunnable;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import core.otFoundation.thread.ThreadDelegate;

import unnamed.ComparableObject;
import unnamed.Task;

public class AndroidThreadDelegate implements ThreadDelegate {
  private Handler mHandler;

  public AndroidThreadDelegate() {
    // Bound to the main looper, so posted work runs on the UI thread whichever thread built this
    // delegate or posts to it.
    mHandler = new Handler(Looper.getMainLooper());
  }

  public void runInMainThread(Task task) {
    MainThreadRunnable mainThreadRunnable = MainThreadRunnable.obtain(task);
    mHandler.post(mainThreadRunnable);
  }

  public void runInMainThreadAfterDelay(Task task, int msDelay) {
    MainThreadRunnable mainThreadRunnable = MainThreadRunnable.obtain(task);
    // msDelay is in milliseconds, counted from the time of this call.
    mHandler.postDelayed(mainThreadRunnable, msDelay);
  }

  @Override
  public void runInMainThread(Runnable runnable) {
    mHandler.post(runnable);
  }

  public void runInMainThreadAfterDelay(Runnable runnable, int msDelay) {
    mHandler.postDelayed(runnable, msDelay);
  }

  public void handleNotification(ComparableObject caller, String message, ComparableObject info) {
  }

  /**
   * Never throws: off the main thread it returns at once, and on it the message and an exception
   * are logged to Crashlytics and the caller continues.
   */
  public void assertBackground(String message) {
    Looper mainLooper = Looper.getMainLooper();
    // Check if currently running on the main thread
    if(mainLooper.getThread() != Thread.currentThread()) {
      return;
    }

    // Created only to give the logged report a type and stack trace; it is not thrown.
    Exception exception = new NetworkOnMainThreadException();

    CrashlyticsDelegate.Companion.log(message);
    CrashlyticsDelegate.Companion.logException(exception);
  }
}
