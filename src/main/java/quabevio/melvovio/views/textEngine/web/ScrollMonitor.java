/*
 * Tracks whether the text engine view is scrolling, being touched or animating, and tells the page
 * through setCanPrepend whenever that combined state changes. The view's callbacks record flags
 * and timestamps here on the UI thread, while a background AsyncTask loops, reading them about
 * every 100 ms or as soon as updateNow wakes it. Activity lasts 250 ms past the last scroll, touch
 * release or animation end, and each change is sent to the page on the main thread through
 * _runJavascriptOnPage.
 */
package quabevio.melvovio.views.textEngine.web;

import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import quabevio.melvovio.util.PlatformTaskExecutor;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.concurrent.Executor;

public class ScrollMonitor {

    private AbstractTextEngineWebView mWebview;

    private Executor threadPoolExecutor;

    ScrollMonitorTask task;

    private boolean mTouchState = false;
    private boolean mAnimationState = false;

    private long mLastScrollEvent = 0;
    private long mLastTouchEvent = 0;
    private long mLastAnimationEvent = 0;

    public ScrollMonitor(AbstractTextEngineWebView v) {
        PlatformTaskExecutor.Instance();
        threadPoolExecutor = PlatformTaskExecutor.get();
        mWebview = v;
        task = new ScrollMonitorTask();
        // The loop starts at construction on the shared PlatformTaskExecutor pool and runs until
        // cancelled.
        task.executeOnExecutor(threadPoolExecutor, new Void[1]);
    }

    public void setTouchState(boolean state) {
        mTouchState = state;
        mLastTouchEvent = System.currentTimeMillis();
        // A press wakes the loop at once; a release only restarts the 250 ms window, which the
        // next pass picks up.
        if (mTouchState) { task.updateNow(); }
    }

    public void setmAnimationState(boolean state) {
        mAnimationState = state;
        mLastAnimationEvent = System.currentTimeMillis();
        if (mAnimationState) task.updateNow();
    }

    public void scrolling() {
        mLastScrollEvent = System.currentTimeMillis();
        task.updateNow();
    }


    class ScrollMonitorTask extends AsyncTask<Void, Boolean, Void> {

        ExoPlayer mPlayer = null;
        private ConditionVariable mWaitCondition = new ConditionVariable(false);
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public ScrollMonitorTask()
        {
        }

        public void updateNow() {
            mWaitCondition.open();
        }

        void cancel()
        {
            // cancel(false) does not interrupt; the loop ends at its next isCancelled check,
            // within about 100 ms.
            cancel(false);
        }

        private boolean prevState = false;

        @Override
        protected Void doInBackground(Void... params) {

            Thread.currentThread().setName("ScrollMonitorTask");
            while(!isCancelled()) {
                long curTime = System.currentTimeMillis();
                // E.g. a touch released at 1000 ms keeps touching true until 1250 ms; the next
                // pass, about 1300 ms, reports idle.
                boolean scrolling = (curTime - mLastScrollEvent <= 250);
                boolean touching = !mTouchState ? ((curTime - mLastTouchEvent) <= 250) : true;
                boolean animated = !mAnimationState ? ((curTime - mLastAnimationEvent) <= 250) : true;

                boolean e = scrolling || touching || animated;
                // Only changes are published, so the page gets one call per transition.
                if (e != prevState) {
                    publishProgress(e);
                }
                prevState = e;
                Wait(100);
            }

            return null;
        }

        /**
         * Blocks until the delayed runnable or updateNow opens the condition, then closes it for
         * the next wait.
         */
        private void Wait(long ms) {
            mHandler.postDelayed(mWaitRunnable, ms);
            mWaitCondition.block();
            mWaitCondition.close();
        }

        private Runnable mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                mWaitCondition.open();
            }
        };

        @Override
        protected void onProgressUpdate(final Boolean... values) {
            super.onProgressUpdate(values);
            // The page may prepend only while the view is idle, so the activity flag is inverted.
            boolean res = !values[0];

            mWebview._runJavascriptOnPage("webTextView.setCanPrepend(" + res + ");");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
