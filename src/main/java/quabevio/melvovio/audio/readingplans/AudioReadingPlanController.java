/*
 * Plays one day of an audio reading plan as a sequence of spoken clips. A singleton controller
 * runs one background task at a time. That task loads the plan and day, builds one playback
 * segment per assignment, and for each segment plays an intro (header speech, plus a chime after
 * the first segment). It then plays the segment's clips through the media service and finishes the
 * day with a footer. Each clip is watched by a second task that polls player 1, publishes
 * percent-of-day progress and wakes the controller task through a ConditionVariable when the clip
 * ends. Sticky events on the reading-plan event bus report day, assignment and playback milestones
 * to the UI.
 */
package quabevio.melvovio.audio.readingplans;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.Toast;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.OTAudioTabletActivity;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.readingplans.events.AudioRPStartedPlaying;
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanAssignmentInfoEvent;
import quabevio.melvovio.audio.readingplans.events.AudioReadingPlanProgress;
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans;
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanAssignmentEvent;
import quabevio.melvovio.audio.readingplans.events.FinishedAudioReadingPlanDayEvent;
import quabevio.melvovio.audio.readingplans.events.IntroStarted;
import quabevio.melvovio.audio.readingplans.events.ReadingPlanAudioNotDownloaded;
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanAssignmentEvent;
import quabevio.melvovio.audio.readingplans.events.StartingAudioReadingPlanDayEvent;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.service.PlayerInstances;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.audio.PlaybackFragment;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.PlatformTaskExecutor;
import quabevio.melvovio.util.UIUtils;

import com.google.android.exoplayer2.ExoPlayer;

import core.otFoundation.device.otDevice;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import unnamed.TimeSpan;
import unnamed.DaySegment;
import unnamed.DailyBreakdown;
import unnamed.AudioTimingCalculator;
import unnamed.LocationSpan;
import unnamed.DailyReadingManager;
import unnamed.ReadingPlan;
import unnamed.TemplateAssignment;
import unnamed.TemplateDay;
import unnamed.EntityDatabase;
import unnamed.IndexedIterable;
import unnamed.TypedList;

public class AudioReadingPlanController
{

    /**
     * Created eagerly; the private constructor leaves getInstance as the only way to reach the
     * controller.
     */
    private static final AudioReadingPlanController ourInstance = new AudioReadingPlanController();


    /**
     * The controller task in flight, or null when idle. startController and stop null it
     * immediately after cancelling, and onPostExecute or onCancelled clear it when the task ends.
     */
    AudioReadingPlanControlerTask task;
    private Executor threadPoolExecutor;

    /**
     * The clip most recently handed to playClip; reset to null after each segment finishes.
     */
    TimeSpan mCurrentClip;
    long     mCurrentClipStartTime;
    boolean  mIsRunning;
    /**
     * Set by stop and reset in both onPostExecute and onCancelled, so it is true only between a
     * stop request and the task actually ending.
     */
    boolean  mIsCancelling;
    /**
     * When true, onCancelled starts the controller again with the arguments stored in the
     * cancelled task by setFields; it is reset after that check.
     */
    boolean mShouldRestartFromCancel;
    /**
     * Assignment to play first regardless of its completion state; every start overload overwrites
     * it, with null for the first two.
     */
    TemplateAssignment mStartingAssignment;
    /**
     * All assignments of the current day; both filter helpers overwrite it, and
     * calculateCompleteDurationDay reads whatever they left here.
     */
    private IndexedIterable<TemplateAssignment> mAssigments;
    private IndexedIterable<TemplateAssignment> mFilteredAssigments;
    /**
     * Summed length of the clips already finished in the current segment, reset to zero at the
     * start and end of each segment.
     */
    private long mClipsCompleteDuration;
    /**
     * Summed length of the day's assignments already marked complete, recomputed before each
     * segment.
     */
    private long mDayTotalCompletedDuration;
     /**
      * Length of every assignment in the day, used as the denominator of percent progress.
      */
     private long mDayTotalDuration;

    public static AudioReadingPlanController getInstance() {
        return ourInstance;
    }


    private AudioReadingPlanController() {
        // Both the controller task and every progress task are run on the executor fetched here.
        PlatformTaskExecutor.Instance();
        this.threadPoolExecutor = PlatformTaskExecutor.get();
        this.mCurrentClip = null;
        this.mCurrentClipStartTime = System.currentTimeMillis();
        this.mIsRunning = false;
        this.mIsCancelling = false;
        this.mShouldRestartFromCancel = false;
        mStartingAssignment = null;
    }

    /**
     * Plays the plan's next day; the null day is resolved later in doInBackground with
     * findNextTemplateDay, and the player UI is shown.
     */
    public void start(final long id) {
        this.mStartingAssignment = null;
        this.startController(id, null, true);
    }

    public void start(final long id, TemplateDay day, boolean showPlayer) {
        this.mStartingAssignment = null;
        this.startController(id, day, showPlayer);
    }

    /**
     * The given assignment is placed first in the playback order even if it is already complete;
     * the rest of the day follows.
     */
    public void start(final long id, TemplateDay day, boolean showPlayer, TemplateAssignment assignment) {
        this.mStartingAssignment = assignment;
        this.startController(id, day, showPlayer);
    }

    /**
     * Player 1 is stopped first so old audio does not overlap the new run. If a task is already
     * running, the new arguments are written into it and it is cancelled; its onCancelled then
     * sees mShouldRestartFromCancel and posts start with those arguments. So a second call never
     * runs two tasks at once, it restarts through cancellation.
     */
    private void startController(final long id, TemplateDay day, boolean showPlayer) {

        //stop any audio that was already playing.
        ExoPlayer player = PlayerInstances.getPlayer(1);
        if (player != null) {
            player.stop();
        }

        if (task != null) {
            this.mShouldRestartFromCancel = true;
            task.setFields(id, day, showPlayer);
            task.cancel();
            task = null;
        } else {
            // Only reached when idle; the new task runs on the shared executor rather than the
            // default serial AsyncTask executor.
            task = new AudioReadingPlanControlerTask(id, day, showPlayer);
            task.executeOnExecutor(this.threadPoolExecutor, new Void[]{null});
        }
    }

    /**
     * Unlike startController this does not set mShouldRestartFromCancel, so the cancelled task
     * ends without being restarted. Nothing happens when idle.
     */
    public void stop() {
        if (task != null) {
            this.mIsCancelling = true;
            task.cancel();
            task = null;
        }
    }

    public boolean isRunning() {
        return this.mIsRunning;
    }

    public boolean isCancelling() { return this.mIsCancelling; }

    /**
     * Only affects the wait loop in playIntro; with no task running the request is dropped.
     */
    public void skipIntro() {
        if (task != null) {
            task.setShouldSkipIntro(true);
        }

    }


    /**
     * Follows a single clip on player 1. It waits until the player is ready and its position
     * starts moving, then publishes percent-of-day progress once a second. It stops when
     * cancelled, and leaving its loop calls the controller's next so the controller can move to
     * the following clip.
     */
    class AudioTrackProgressTask extends AsyncTask<Void, Long, Void> {
        ExoPlayer mPlayer = null;
        TimeSpan  mClip;
        AudioReadingPlanControlerTask mController;
        long      mProductID;
        long      mCurrentPosition = 0;
        /**
         * Wait posts mWaitRunnable to the main looper, which opens this condition after the delay;
         * block then close re-arms it for the next call. A wait therefore also lasts until the
         * main thread gets round to the runnable.
         */
        private ConditionVariable mWaitCondition = new ConditionVariable(false);
        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                mWaitCondition.open();
            }
        };

        public AudioTrackProgressTask(AudioReadingPlanControlerTask controller, long productID, TimeSpan clip) {
            super();
            this.mController = controller;
            this.mProductID = productID;
            this.mClip = clip;
        }

        /**
         * cancel(false) does not interrupt the background thread; the polling loops notice
         * isCancelled on their next pass, so stopping may take up to one wait interval.
         */
        void cancel() {
            if (mPlayer != null) {
                mPlayer.stop();
            }
            super.cancel(false);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Thread.currentThread().setName("ATPTask");



            boolean isWaiting = true;

            // Polls every 250 ms until player 1 exists and reports STATE_READY, or until
            // cancelled. The Wait runs after the ready check too, so this step takes at least 250
            // ms.
            while (isWaiting && !this.isCancelled()) {
                mPlayer = PlayerInstances.getPlayer(1);
                if (mPlayer != null) {
                    if (mPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                        isWaiting = false;
                    }
                }

                Wait(250);
            }

            // Player 1 can still be null here only if the task was cancelled before any player
            // appeared; next is still called so the controller is not left blocked.
            if (mPlayer == null) {
                this.mController.next();
                return null;
            }

            // Playback counts as started only once the position differs from this sample, so a
            // ready but not yet advancing player produces no progress.
            long curPos = mPlayer.getCurrentPosition();

            while (curPos == mPlayer.getCurrentPosition() && !this.isCancelled()) {
                Wait(250);

            }

            // Progress is only published while playWhenReady is true, so a paused player posts
            // nothing but the loop keeps going. For example, a fraction of 0.375 from
            // calculatePercentProgress is published as 37.
            while (!this.isCancelled()) {
                if (mPlayer.getPlayWhenReady()) {
                    publishProgress((long)(this.mController.calculatePercentProgress(mClip, mPlayer.getCurrentPosition()) * 100.f));
                }
                Wait(1000);
            }

            // Reached after cancellation, whether from the end-of-clip check below or from the
            // controller; next opens the controller's condition.
            this.mController.next();
            return null;
        }

        private void Wait(long milliseconds) {
            mHandler.postDelayed(mWaitRunnable, milliseconds);
            mWaitCondition.block();
            mWaitCondition.close();
        }

        /**
         * Runs on the main thread. Updates are ignored while a different product is recorded as
         * the last audio product.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            LastAudioProduct last = LastAudioProduct.getInstance();
            if (last.getProduct() != mProductID) { return ; }

            mCurrentPosition = mPlayer.getCurrentPosition();


            long percent = values[0];
            EventBusAudioReadingPlans.getDefault().postSticky(new AudioReadingPlanProgress(percent));

            // The clip ends when the position reaches the clip's end offset or the media's full
            // duration. Cancelling here makes the background loop exit and call next.
            boolean atEndOfMedia = (mCurrentPosition >= mClip.getEnd() && !this.isCancelled()) || mCurrentPosition >= mPlayer.getDuration();
            if (atEndOfMedia) {
                mPlayer.stop();
                cancel();
            }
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

    /**
     * Drives one day of playback on a background thread. It hands each clip to playClip, then
     * blocks on mCondition until the progress task calls next or cancel opens it. onCancelled
     * restarts the controller when a new start arrived while this task was running.
     */
    class AudioReadingPlanControlerTask extends AsyncTask<Void, Long, Void> {


        private long                      mID;
        private TemplateDay               mDay;
        private boolean                   mShowFragment;
        private DailyBreakdown             mList;
        private ReadingPlan               mPlan;
        private IndexedIterable<DaySegment> mItems;
        private AudioTrackProgressTask    mProgressTask;
        private long                      mProductID;
        private String                    mPlanTitle;
        private String                    mDayTitle;
        private String                    mCurrentReadingTitle;
        /**
         * Opened by next and by cancel; doInBackground blocks on it after starting each clip and
         * closes it again to wait for the next one.
         */
        private ConditionVariable mCondition = new ConditionVariable(false);
        private ConditionVariable mWaitCondition = new ConditionVariable(false);
        private Handler           mHandler = new Handler(Looper.getMainLooper());
        private Runnable          mWaitRunnable = new Runnable() {
            @Override
            public void run() {
                mWaitCondition.open();
            }
        };
        private MediaBrowserCompat mMediaBrowser;
        /**
         * Set true by the completion listeners in playIntro and playFooter and polled by their
         * wait loops; both are reset after each intro.
         */
        private boolean      chimeComplete = false;
        private boolean      headerComplete = false;
        private boolean            mShouldSkipIntro;


        /**
         * Leaves mShowFragment false, so the playback UI is not opened.
         */
        public AudioReadingPlanControlerTask(long id) {
            this.mID = id;
            this.mDay = null;
        }

        public AudioReadingPlanControlerTask(long id, TemplateDay day, boolean showFragment) {
            this.mID = id;
            this.mDay = day;
            this.mShowFragment = showFragment;
        }

        private void Wait(long milliseconds) {
            mHandler.postDelayed(mWaitRunnable, milliseconds);
            mWaitCondition.block();
            mWaitCondition.close();
        }

        /**
         * The progress task is cancelled first so its player stops. Opening mCondition afterwards
         * wakes a doInBackground blocked after a clip, which then sees isCancelled and returns.
         */
        void cancel() {
            if (mProgressTask != null) {
                mProgressTask.cancel();
            }

            this.cancel(false);
            mCondition.open();
        }

        /**
         * Cancelling the progress task ends its loop, which calls next, so the controller moves to
         * the following clip.
         */
        public void endoftrack() {
            if (mProgressTask != null) {
                mProgressTask.cancel();
            }
        }

        void next() {
            mCondition.open();
        }

        /**
         * Called by startController on the task it is about to cancel, so onCancelled restarts
         * with these newer values.
         */
        public void setFields(long id, TemplateDay day, boolean showFragment) {
            this.mID = id;
            this.mDay = day;
            this.mShowFragment = showFragment;
        }


        public void setShouldSkipIntro(boolean value)
        {
            this.mShouldSkipIntro = value;
        }


        /**
         * Builds the playback order: mStartingAssignment first, if set, then each assignment of
         * the day not completed on this plan, skipping the starting one by reference. Example: day
         * A, B, C with B complete and C as starting assignment gives C, A. As a side effect
         * mAssigments is set to the whole day.
         */
        private IndexedIterable<TemplateAssignment> createFilteredReadingAssigments(ReadingPlan plan, TemplateDay day) {
            TypedList<TemplateAssignment> assigmentList = new TypedList<>(TemplateAssignment.class);

            //If we jumped to an assigment act like it was tapped and placed first one first in lists
            if (mStartingAssignment != null) {
                assigmentList.Append(mStartingAssignment);
            }

            mAssigments = day.getAssignments();
            for (int i = 0; i < mAssigments.Length(); ++i) {
                TemplateAssignment assignment = mAssigments.GetAt(i);
                if (mStartingAssignment == assignment ) { continue; }
                long planID = plan.GetObjectId();
                boolean complete = assignment.isCompletedOn(planID);
                if ( !complete) {
                    assigmentList.Append(assignment);
                }
            }

            return assigmentList;
        }

        /**
         * Returns the day's assignments already completed on this plan, in day order; it also
         * overwrites mAssigments with the same full day list.
         */
        private IndexedIterable<TemplateAssignment> getCompletedReadingAssigments(ReadingPlan plan, TemplateDay day) {
            TypedList<TemplateAssignment> assigmentList = new TypedList<>(TemplateAssignment.class);

            mAssigments = day.getAssignments();
            for (int i = 0; i < mAssigments.Length(); ++i) {
                TemplateAssignment assignment = mAssigments.GetAt(i);
                if (assignment.isCompletedOn(plan.GetObjectId())) {
                    assigmentList.Append(assignment);
                }
            }

            return assigmentList;
        }



        /**
         * Depends on mAssigments having been set by one of the filter helpers before this call.
         */
        private long calculateCompleteDurationDay() {
             return calculateDurationOfAssigments(mAssigments);
        }


        /**
         * Builds a breakdown for just the given assignments and sums every segment's clip lengths;
         * a null breakdown or item list gives 0.
         */
        private long calculateDurationOfAssigments(IndexedIterable<TemplateAssignment> assigments) {

            DailyBreakdown list = DailyReadingManager.getInstance().buildPlanSelectionMenu(mPlan, assigments);
            long retval = 0;

            if (list != null) {
            IndexedIterable<DaySegment> playbackDayGroup = list.getItems();

            if (playbackDayGroup != null) {
                for (int i = 0; i < playbackDayGroup.Length(); ++i) {
                    DaySegment playbackItems     = playbackDayGroup.GetAt(i);
                    long         playbackDuration = calculateDurationPlaybackItem(playbackItems);
                    retval += playbackDuration;
                }
            }
            }

            return retval;

        }

        /**
         * Example: spans 0–30000 and 45000–60000 add up to 30000 + 15000 = 45000.
         */
        private long calculateDurationPlaybackItem(DaySegment playbackItems) {
            IndexedIterable<TimeSpan> timeSpans = playbackItems.getSegments();
            long                          retval    = 0;

            for (int i = 0; i < timeSpans.Length(); ++i) {
                TimeSpan timeSpan = timeSpans.GetAt(i);
                retval += (timeSpan.getEnd() - timeSpan.getStart());

            }

            return retval;
        }

        /**
         * Duration of the assignments already completed on the plan; doInBackground calls it at
         * the start of every segment.
         */
        private long calculateCompleted() {
          IndexedIterable<TemplateAssignment> completeAssigments = getCompletedReadingAssigments(mPlan, mDay);
           return calculateDurationOfAssigments(completeAssigments);
        }


        /**
         * Adds completed assignments, finished clips of this segment and the part of the current
         * clip already played. Example: 50000 + 20000 + (40000 − 10000) = 100000 against a day
         * total of 200000 gives 0.5.
         */
        private float calculatePercentProgress(TimeSpan clip, long currentPosition) {

            long completedDuration = mDayTotalCompletedDuration +
                                     mClipsCompleteDuration     +
                                     (currentPosition - clip.getStart());

                float percentComplete = completedDuration / (float)mDayTotalDuration;

            return percentComplete;
        }

        public ReadingPlan getPlan() {
            return this.mPlan;
        }


        /**
         * Runs on the executor thread: resolves plan and day, builds the segments, checks that
         * playback can begin, then plays intro and clips for each segment and finally the footer.
         * It returns early on a failed start check, a missing clip or cancellation.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            mIsRunning = true;

            Thread.currentThread().setName("ARPC-Task");
            this.mPlan = ReadingPlan.getPlanById(this.mID);

            // The plan's preferred product is the audio product every clip, progress check and
            // offline check refers to.
            this.mProductID = mPlan.getInt64AtColumnNamed("preferred_product_id");

            // Only when offLine returns false are header clips for the next seven days and the
            // footer clips fetched ahead of time.
            if (!this.offLine()) {
                AudioHeaderCacheManager.getInstance().downloadNextSevenDays(this.mID, mPlan.getInt64AtColumnNamed("preferred_product_id"));
                AudioFooterCacheManager.getInstance().downloadAllClips();
            }


            // A null day means play the plan's next day.
            if (this.mDay == null) {
                this.mDay = mPlan.findNextTemplateDay();

            }

            // Must run before the breakdown is built from it and before
            // calculateCompleteDurationDay, which reads the mAssigments it sets.
            mFilteredAssigments = createFilteredReadingAssigments(mPlan, mDay);

            this.mList = DailyReadingManager.getInstance().buildPlanSelectionMenu(this.mPlan, mFilteredAssigments);

            long prodID = mPlan.getInt64AtColumnNamed("preferred_product_id");
            // The breakdown's title and url fields are used as the plan and day titles.
            this.mPlanTitle = mList.getTitle();
            this.mDayTitle  = mList.getUrl();
            this.mItems  = mList.getItems();


            mDayTotalDuration = calculateCompleteDurationDay();

            Context context = QuabeVioApplication.getInstance();

            // Without an explicit starting assignment, the day's next incomplete assignment
            // decides where playback begins.
            TemplateAssignment startingAssignment = mStartingAssignment;
            if (startingAssignment == null && mDay != null) {
                startingAssignment = mDay.findNextIncomplete(mID);
            }

            LocationSpan locationSpan = startingAssignment != null ? startingAssignment.getStartLocation() : null;


            // Packs the start location in the same order buildPath reads it: getEnd,
            // getStartOffset, getEndOffset.
            int[] startLocation = locationSpan != null ? new int[] { (int)locationSpan.getEnd(), (int)(locationSpan.getStartOffset()), (int)locationSpan.getEndOffset()}: null;


            // Without a context, a start location or approval from DashPlayUtil.shouldPlay, an
            // error toast is posted to the main thread and playback stops. Returning normally
            // leads to onPostExecute, not onCancelled.
            if (context == null ||
                startLocation == null ||
                !DashPlayUtil.shouldPlay(context, mProductID, startLocation))
            {

                if (context != null) {
                   Handler handler = new Handler(Looper.getMainLooper());
                   handler.post(() -> Toast.makeText(context, R.string.audio_playback_error, Toast.LENGTH_LONG).show());
                }


                ExoPlayer player = PlayerInstances.getPlayer(1);
                if (player != null) {
                    player.stop();
                }
                return null;
            }

            // Publishes the product ID, not a percentage; onProgressUpdate records it as the last
            // product and may open the player UI.
            publishProgress(mProductID);


            if (isCancelled()) {
                ExoPlayer player = PlayerInstances.getPlayer(1);
                if (player != null) {
                    player.stop();
                }
                return null;
            }

            IndexedIterable<TimeSpan>                timeSpans;


            EventBusAudioReadingPlans.getDefault().postSticky(new StartingAudioReadingPlanDayEvent(this.mPlan, this.mDay));


            // The same index picks the segment from mItems and its assignment from
            // mFilteredAssigments, so the breakdown must keep one segment per filtered assignment,
            // in order.
            for (int i = 0; i < this.mItems.Length(); ++i) {

                mClipsCompleteDuration = 0;
                mDayTotalCompletedDuration = calculateCompleted();
                TemplateAssignment assignment = mFilteredAssigments.GetAt(i);

                EventBusAudioReadingPlans.getDefault().postSticky(new AudioReadingPlanAssignmentInfoEvent(mPlan, mFilteredAssigments.GetAt(i)));

                // The first segment's intro plays without the chime and without a
                // starting-assignment event; every later one gets both.
                boolean firstIntroMedia = i == 0;
                this.playIntro(assignment, !firstIntroMedia);
                if (!firstIntroMedia) {
                    EventBusAudioReadingPlans.getDefault().postSticky(
                            new StartingAudioReadingPlanAssignmentEvent(mPlan, mFilteredAssigments.GetAt(i)));
                }


                DaySegment timeGroup = this.mItems.GetAt(i);
                timeSpans = timeGroup.getSegments();


                for (int j = 0; j < timeSpans.Length(); ++j) {
                   TimeSpan clip = timeSpans.GetAt(j);
                   // A false result means the clip cannot be played. The UI is told to download
                   // the day's audio, and cancel makes onCancelled run instead of onPostExecute.
                   if (!playClip(clip, timeGroup.getTitle())) {
                       //missing audio data. Tell UX that audio data should be downloaded for the day
                       EventBusAudioReadingPlans.getDefault().postSticky(
                               new ReadingPlanAudioNotDownloaded(
                                       mPlan, mDay, mFilteredAssigments.GetAt(i)));

                       cancel();
                       return null;
                   }


                    // Blocks until the progress task calls next or cancel opens the condition;
                    // close re-arms it for the following clip.
                    mCondition.block();
                    mCondition.close();

                    if (isCancelled()) {
                        return null;
                    }

                    //Add current clip duration to total clip duration
                    mClipsCompleteDuration += (clip.getEnd() - clip.getStart());
                }


                // After the last clip of a segment, the segment is marked complete, the
                // per-segment counters are reset, and completion is posted and logged to
                // analytics.
                timeGroup.markComplete();
                mCurrentClip = null;
                mClipsCompleteDuration = 0;
                 EventBusAudioReadingPlans.getDefault().postSticky(new FinishedAudioReadingPlanAssignmentEvent(mPlan, mFilteredAssigments.GetAt(i)));

                Map<String, String> params = NrpUtil.INSTANCE.createFlurryAttributes(mPlan);

                FlurryDelegate.Companion.logEvent("Daily Reading - Audio Assignment Completed", params);
            }

            // The footer plays only when every segment finished without cancellation or missing
            // audio.
            playFooter();

            this.mDay.markDayComplete(this.mID);

            EventBusAudioReadingPlans.getDefault().postSticky(new FinishedAudioReadingPlanDayEvent(this.mPlan, this.mDay));
            Map<String, String> params = NrpUtil.INSTANCE.createFlurryAttributes(mPlan);
            FlurryDelegate.Companion.logEvent("Daily Reading - Audio Reading Completed", params);
                // onPostExecute also clears mIsRunning on the main thread.
                mIsRunning = false;
            return null;
        }

        /**
         * Plays the assignment's cached header speech and, when asked, the raw chime resource at
         * the same time. It then waits in 100 ms steps until both finish, the task is cancelled or
         * skipIntro is requested. A header that is not cached or fails to prepare is treated as
         * already finished, so with no chime and no header the wait ends at once.
         */
        private void playIntro(TemplateAssignment assignment, boolean playChime) {

            int                          resourceID = R.raw.audio_daily_reading_chime;
            MediaPlayer mediaPlayer = new MediaPlayer();
            MediaPlayer chimeMP = MediaPlayer.create(QuabeVioApplication.getInstance(), resourceID);


            chimeMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.stop();
                    AudioReadingPlanControlerTask.this.chimeComplete = true;
                }
            });
           
            String uri = BuildUrl(assignment);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    headerComplete = true;
                }
            });
            
            
            boolean flag;
            
            try
            {
                File streamPath = AudioHeaderCacheManager.getInstance().get(uri, this.mPlan, this.mDay);

                if (streamPath != null) {
                    String path = streamPath.getAbsolutePath();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    flag = true;
                }
                else {
                	flag = false;
                }
            }
            catch (Throwable t)
            {
            	flag = false;
            }
            
            //simulate the completion of header media
            headerComplete = chimeComplete = true;
            
            if (flag)
            {
            	// Only a prepared header is started, so only then must its completion be awaited.
            	headerComplete = false;
                mediaPlayer.start();
            }
            
            // Clearing chimeComplete makes the wait loop also wait for the chime's completion
            // listener.
            if (playChime)
            {
            	chimeComplete = false;
            	chimeMP.start();
            }
            
            // Posted as a plain event, not sticky, so only current subscribers see it.
            EventBusAudioReadingPlans.getDefault().post(new IntroStarted());
            
            while (!(chimeComplete && headerComplete) && !isCancelled() && !mShouldSkipIntro)
            {
            	Wait(100);
            }
            
            // Only players that were started are stopped; both are always released, and the flags
            // are reset so the next intro or footer starts from a clean state.
            if (flag) mediaPlayer.stop();
            if (playChime) chimeMP.stop();
            mediaPlayer.release();
            chimeMP.release();
            headerComplete = chimeComplete = false;
            
        }

        /**
         * Same pattern as playIntro, using the cached footer file. Here the chime always plays and
         * skipIntro has no effect, so only completion of both sounds or cancellation ends the
         * wait.
         */
        private void playFooter() {

            int                          resourceID = R.raw.audio_daily_reading_chime;
            MediaPlayer mediaPlayer = new MediaPlayer();
            MediaPlayer chimeMP = MediaPlayer.create(QuabeVioApplication.getInstance(), resourceID);


            chimeMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    AudioReadingPlanControlerTask.this.chimeComplete = true;
                }
            });

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.stop();
                    headerComplete = true;
                }
            });
            
            boolean flag;
            try
            {
                File streamPath = AudioFooterCacheManager.getInstance().get();
                String path = null;

                if (streamPath != null) {
                    path = streamPath.getAbsolutePath();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.prepare();
                    flag = true;
                }
                else {
                	flag = false;
                }
            }
            catch (Throwable t)
            {
            	flag = false;
            }
            
            //simulate the completion of footer media
            headerComplete = chimeComplete = true;

            if (flag)
            {
            	headerComplete = false;
                mediaPlayer.start();
            }
            
            chimeComplete = false;
            chimeMP.start();
           
            // No skip check here, unlike the intro.
            while (!(chimeComplete && headerComplete) && !isCancelled())
            {
            	Wait(100);
            }
            
            // As in playIntro, the header player is stopped only if it was started, then both
            // players are released.
            if (flag) mediaPlayer.stop();
            chimeMP.stop();
            mediaPlayer.release();
            chimeMP.release();
           
        }

        


        /**
         * The default locale is turned into a tag with hyphens, for example en_US becomes en-US,
         * and the assignment path is appended.
         */
        private String BuildUrl(TemplateAssignment assignment) {
            String uri = "https://speech.example/api/nowreading/" + Locale.getDefault().toString().replace("_", "-") + "/";
            uri += buildPath(assignment);
            return uri;
        }

        /**
         * Builds the passage part of the header URL from the assignment's start and end locations,
         * read as book, chapter and verse. Whole chapters, starting at verse 1 and ending at the
         * end chapter's span, give book.chapter/book.chapter. Anything else gives
         * book.chapter.verse/book.chapter.verse.
         */
        private String buildPath(TemplateAssignment assignment){

            EntityDatabase book = (EntityDatabase)AudioUtil.GetAudioBook(mProductID);
            AudioTimingCalculator timingCalculator = new AudioTimingCalculator(book);


            LocationSpan assignmentStartLocation = assignment.getStartLocation();
            LocationSpan assignmentEndLocation = assignment.getEndLocation();



            // start location
            int startBook       = (int) assignmentStartLocation.getEnd();
            int startChapter    = (int) assignmentStartLocation.getStartOffset();
            int startVerse      = (int) assignmentStartLocation.getEndOffset();

            // end location
            int endBook       = (int) assignmentEndLocation.getEnd();
            int endChapter    = (int) assignmentEndLocation.getStartOffset();
            int endVerse      = (int) assignmentEndLocation.getEndOffset();



            //books comparison
            int bookSpanVS = Math.max(1, 0); //should be 0 ?
            // The span of the end chapter is what an end verse must equal for the range to count
            // as whole chapters.
            int bookSpanVE = timingCalculator.getChapterSpan(endBook, endChapter);

            if (startVerse == bookSpanVS &&
                endVerse == bookSpanVE) {


                // Example: start 40.5 verse 1, and end 40.7 verse 29 where getChapterSpan(40, 7)
                // returns 29, gives 40.5/40.7.
                String uriCom = startBook + "." + startChapter + "/" + endBook + "." + endChapter;

                return uriCom;
            }

            if (startChapter == 0) {
                startChapter = 0;
            }
            if (startVerse == 0) {
                startVerse = 0;
            }
            // An end chapter of 0 is replaced with getNextChapter of the end book, which also
            // determines the span used for a missing end verse below.
            if (endChapter == 0) {
                endChapter = timingCalculator.getNextChapter(endBook);
            }

            if (endVerse == 0) {
                endVerse           = timingCalculator.getChapterSpan(endBook, endChapter);
            }


            String uri         = startBook + "." + startChapter + "." + startVerse + "/" + endBook + "." + endChapter + "." + endVerse;


            return uri;

        }

        private boolean offLine() {

            double density = otDevice.getInstance().getScreenDensity();

            return  density != 1;
        }


        /**
         * Records the clip, drops any previous media browser and checks offline availability. It
         * then, on the UI thread, connects a new MediaBrowserCompat to MediaService. Once
         * connected it installs a media controller, plays the clip's track from its start offset
         * on player 1 and starts a progress task. True only means the connection was requested,
         * not that playback began.
         */
        private boolean playClip(final TimeSpan clip, String title) {

            final long                        startOffset = clip.getStart();
            final long                        trackNumber = clip.getTrack().getId();

            mCurrentClipStartTime = System.currentTimeMillis();
            mCurrentClip = clip;

            if (mMediaBrowser != null) {
                mMediaBrowser.disconnect();
                mMediaBrowser = null;
            }

            // In offline mode a clip whose track and offset cannot be played offline returns
            // false, which makes doInBackground report missing audio.
            if (this.offLine()) {
                if (!AudioUtil.canPlayOffline(mProductID, trackNumber, startOffset))
                {
                    return false;
                }
            }

            // The browser is created and connected on the UI thread; doInBackground does not wait
            // for onConnected and goes straight to blocking on mCondition.
            ActivityManager.Instance().GetParent().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMediaBrowser = new MediaBrowserCompat( ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                            new ComponentName(QuabeVioApplication.getInstance(), MediaService.class),
                            new MediaBrowserCompat.ConnectionCallback()
                            {
                                @Override
                                public void onConnected()
                                {
                                    try
                                    {
                                        // Get the token for the MediaSession
                                        MediaSessionCompat.Token token = mMediaBrowser.getSessionToken();

                                        // Create a MediaControllerCompat
                                        MediaControllerCompat mediaController =
                                                new MediaControllerCompat(QuabeVioApplication.getInstance(), // Context
                                                        token);

                                        // Save the controller
                                        MediaControllerCompat.setMediaController( ActivityManager.Instance().GetAsQuabeVioMainActivity(), mediaController);

                                        // Player 1 is the same instance the progress task polls
                                        // and startController stops.
                                        DashPlayUtil.Play(ActivityManager.Instance().GetAsQuabeVioMainActivity(), 1, mProductID, trackNumber, startOffset);

                                        EventBusAudioReadingPlans.getDefault().postSticky(new AudioRPStartedPlaying());

                                        // A fresh progress task for each clip; keeping it in
                                        // mProgressTask lets cancel and endoftrack stop it.
                                        mProgressTask = new AudioTrackProgressTask(AudioReadingPlanControlerTask.this, mProductID, clip);
                                        mProgressTask.executeOnExecutor(threadPoolExecutor, new Void[]{null});

                                    } catch (IllegalStateException ex) {


                                    }
                                }

                                @Override
                                public void onConnectionSuspended() {

                                }

                                @Override
                                public void onConnectionFailed() {

                                }
                            }, null);

                        mMediaBrowser.connect();
                  }
                });
            return true;
        }

        /**
         * Runs on the main thread with the product ID from doInBackground. Recording it as the
         * last product lets the progress task accept its own updates. When requested,
         * PlaybackFragment is opened in the activity container on tablets and in the dialog
         * container with slide animations on phones.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);

            long productID = values[0];
            LastAudioProduct.getInstance().setProduct(productID);

            if (mShowFragment) {

                Bundle bundle = new Bundle();
                bundle.putLong("ProductID", productID);
                if (UIUtils.isTablet()) {
                    bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                    OTAudioTabletActivity.launch(
                            ActivityManager.Instance().GetAsQuabeVioMainActivity(), PlaybackFragment.class, bundle);
                } else {
                    bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container);
                    OTAudioActivity.launch(
                            ActivityManager.Instance().GetAsQuabeVioMainActivity(), PlaybackFragment.class, bundle,
                            R.anim.slide_up_into_focus, R.anim.slide_down_out_of_focus);
                }
            }
        }

        /**
         * Clears the sticky finished-assignment event so subscribers do not see one left over from
         * a previous run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsRunning = true;
            EventBusAudioReadingPlans.getDefault().removeStickyEvent(FinishedAudioReadingPlanAssignmentEvent.class);
        }

        /**
         * Runs after normal completion or an early return; clears the controller's flags and task
         * reference and disconnects the media browser.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mIsCancelling = false;
            mIsRunning = false;
            task = null;
            if (mMediaBrowser != null) {
                mMediaBrowser.disconnect();
                mMediaBrowser = null;
            }
        }

        /**
         * Runs after cancel. The task == this check keeps a newer task reference in place. If a
         * start arrived while running, the stored fields are captured and start is posted to the
         * main looper, so the restart happens after this callback returns.
         */
        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled();

            mIsCancelling = false;
            mIsRunning = false;
            if (task == this) {
                task = null;
            }
            if (mMediaBrowser != null) {
                mMediaBrowser.disconnect();
                mMediaBrowser = null;
            }
            final long id = this.mID;
            final TemplateDay day = this.mDay;
            final boolean showPlayer = mShowFragment;
            final TemplateAssignment assignment = mStartingAssignment;

            if (mShouldRestartFromCancel) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> AudioReadingPlanController.getInstance().start(id, day, showPlayer, assignment));
            }
            // Reset so a later stop does not trigger a restart.
            mShouldRestartFromCancel = false;

        }
    }
}
