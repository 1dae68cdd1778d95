/*
 * Edits one reading-plan reminder in a compound view: a header, a time button, a delete button and
 * seven weekday checkboxes backed by the reminder's "day" bitmask. configure must run first. It
 * stores the callback, plan and reminder, fills the labels, sets each box from the mask and only
 * then attaches the check listener, so loading the saved state schedules nothing. Each later
 * toggle updates and saves the mask, then schedules or cancels that day's alarm through NrpUtil,
 * and a new time from the host's picker comes back through handleTimePicked, which rebuilds the
 * checked days' alarms. Static helpers work in the background over all plans or one plan, to move
 * alarms to reminder-id keys, keep a preference flag for that, and cancel a plan's alarms.
 */
package quabevio.melvovio.fragments.nrp.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.fragments.nrp.TimePickerFragment;
import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.ReminderRemoved;
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.util.calendar.CalendarUtil;

import unnamed.DailyReadingManager;
import unnamed.ReadingPlan;
import unnamed.ReadingPlanReminder;
import unnamed.OTString;
import unnamed.PcList;

/**
 * Acts as the check listener for all seven boxes, but the listener is attached in configure, not
 * in init.
 */
public class ReadingPlanDaySelector extends FrameLayout implements CompoundButton.OnCheckedChangeListener{

    private Callback mCallback;

    /**
     * One bit per weekday, Sunday = 1 up to Saturday = 64, in the same order as mCheckBoxes so
     * index i pairs a box with its flag; a mask of 34 (2 + 32) means Monday and Friday.
     */
    public static int[] mWeek ={1,2,4,8,16,32,64};

    private BaseTextView mSetReminderTextView;
    private RelativeLayout mSetReminderButton;
    private BaseTextView mReminderName;
    private BaseTextView mDelete;
    private LinearLayout mCheckboxContainer;
    private SquareCheckBox mSun;
    private SquareCheckBox mMon;
    private SquareCheckBox mTue;
    private SquareCheckBox mWed;
    private SquareCheckBox mThu;
    private SquareCheckBox mFri;
    private SquareCheckBox mSat;
    private SquareCheckBox[] mCheckBoxes;

    /**
     * Both are set by configure, and the checkbox, delete and time handlers read them, so
     * configure must run before any of those fire.
     */
    private ReadingPlanReminder mReminder;
    private ReadingPlan mPlan;

    /**
     * Key of a boolean in the default shared preferences, read and written only by the two static
     * migration-flag helpers.
     */
    private static String HAS_MIGRATED_ALARM_IDS = "HAS_MIGRATED_ALARM_IDS";

    // used to prevent creating an alarm until the user clicks something
    private boolean mIgnoreDaysSelection = true;

    /**
     * The host shows the fragment this view builds; handleTimePicked accepts the resulting
     * TimePickedEvent, matched by the ReminderId put in the fragment's arguments.
     */
    public interface Callback {

        void showTimepicker(TimePickerFragment timepicker);
    }

    public ReadingPlanDaySelector(Context context) {
        super(context);

        init();
    }

    public ReadingPlanDaySelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ReadingPlanDaySelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Shared by all three constructors; the box array must keep the Sunday-to-Saturday order so it
     * lines up with mWeek.
     */
    private void init(){

        inflate(getContext(), R.layout.nux_reading_plan_day_control, this);

        mReminderName = (BaseTextView)findViewById(R.id.header);
        mDelete = (BaseTextView)findViewById(R.id.delete);
        mSetReminderTextView = (BaseTextView)findViewById(R.id.set_reminder_text_view);
        mSetReminderButton = (RelativeLayout)findViewById(R.id.set_reminder);
        mCheckboxContainer = (LinearLayout)findViewById(R.id.checkbox_container);

        mSun = (SquareCheckBox)findViewById(R.id.day_sunday);
        mMon = (SquareCheckBox)findViewById(R.id.day_monday);
        mTue = (SquareCheckBox)findViewById(R.id.day_tuesday);
        mWed = (SquareCheckBox)findViewById(R.id.day_wednesday);
        mThu = (SquareCheckBox)findViewById(R.id.day_thursday);
        mFri = (SquareCheckBox)findViewById(R.id.day_friday);
        mSat = (SquareCheckBox)findViewById(R.id.day_saturday);

        mCheckBoxes = new SquareCheckBox[]{mSun, mMon, mTue, mWed, mThu, mFri, mSat};

        for (CheckBox checkbox: mCheckBoxes){
            checkbox.setTextColor(Color.WHITE);
        }

        // square the checkbox container so the checkboxes look like squares
        mCheckboxContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed on its first call, so the height comes from the first layout's width
                // only; a 700 px wide row of seven boxes gives a 100 px tall container.
                v.removeOnLayoutChangeListener(this);

                int ogWidth = right - left;
                int desiredHeight = ogWidth / mCheckBoxes.length;

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mCheckboxContainer.getLayoutParams();
                layoutParams.height = desiredHeight;
                mCheckboxContainer.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // resolve the theme attribute for the checkbox state
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = getContext().getTheme();

        if (isChecked){
            currentTheme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true);
            compoundButton.setTextColor(Color.WHITE);
        }
        else{
            currentTheme.resolveAttribute(R.attr.otBlackOrWhiteForeground, typedValue, true);
            compoundButton.setTextColor(Color.WHITE);
        }

        // Maps each box id to its mWeek flag; an event from a view with any other id changes
        // nothing.
        switch (compoundButton.getId()){
            case R.id.day_sunday:
                if (isChecked){
                    turnOnReminderForDay(1);
                }
                else{
                    turnOffReminderForDay(1);
                }
                break;
            case R.id.day_monday:
                if (isChecked){
                    turnOnReminderForDay(2);
                }
                else{
                    turnOffReminderForDay(2);
                }
                break;
            case R.id.day_tuesday:
                if (isChecked){
                    turnOnReminderForDay(4);
                }
                else{
                    turnOffReminderForDay(4);
                }
                break;
            case R.id.day_wednesday:
                if (isChecked){
                    turnOnReminderForDay(8);
                }
                else{
                    turnOffReminderForDay(8);
                }
                break;
            case R.id.day_thursday:
                if (isChecked){
                    turnOnReminderForDay(16);
                }
                else{
                    turnOffReminderForDay(16);
                }
                break;
            case R.id.day_friday:
                if (isChecked){
                    turnOnReminderForDay(32);
                }
                else{
                    turnOffReminderForDay(32);
                }
                break;
            case R.id.day_saturday:
                if (isChecked){
                    turnOnReminderForDay(64);
                }
                else{
                    turnOffReminderForDay(64);
                }
                break;

        }

    }

    public CheckBox[] getCheckBoxes(){
        return mCheckBoxes;
    }

    /**
     * Binds this view to one reminder; position is zero-based and shown one-based in the header.
     */
    public void configure(final Callback callback, final ReadingPlan readingPlan, final ReadingPlanReminder reminder, final int position){
        mCallback = callback;
        mPlan = readingPlan;
        mReminder = reminder;

        // Set the Reminder Name
        mReminderName.setText(getReminderName(position));

        // Set the Time that this reminder is set for.
        String reminderTime = getReminderLabel((int)mReminder.getInt64AtColumnNamed("hour"), (int)mReminder.getInt64AtColumnNamed("minute"));
        mSetReminderTextView.setText(reminderTime);

        // delete the reminder if the user hits the Delete button
        mDelete.setOnClickListener(view -> GenericAsyncTask.Companion.runAsync(
            () -> {
                // The checkbox states, not the saved mask, decide which alarms get cancelled, so
                // clearing the mask inside this call loses nothing; its result then goes to the
                // second lambda, which posts ReminderRemoved with this reminder's id.
                turnOffReminderForAllDays();
                return DailyReadingManager.getInstance().deleteManagedObject(reminder);
            },
            result -> EventBusRP.getDefault().post(new ReminderRemoved(mReminder.GetObjectId()))
        ));

        // show the timepicker when the user sets their reminder.
        mSetReminderButton.setOnClickListener(view -> {
            // The fragment gets the current hour, minute and reminder id; handleTimePicked ignores
            // events whose id differs.
            Bundle params = new Bundle();
            params.putInt("Hour", (int)mReminder.getInt64AtColumnNamed("hour"));
            params.putInt("Minute", (int)mReminder.getInt64AtColumnNamed("minute"));
            params.putLong("ReminderId", mReminder.GetObjectId());
            TimePickerFragment timepicker = TimePickerFragment.Companion.newInstance(params);
            mCallback.showTimepicker(timepicker);

        });

        // Set all the checkbox buttons in this compound Control
        long day = mReminder.getInt64AtColumnNamed("day");

        CheckBox[] checkboxes = getCheckBoxes();

        // On the first configure call no check listener is attached yet, so these setChecked calls
        // do not reach onCheckedChanged and no alarm is touched. Day 34 checks Monday (34 & 2 ==
        // 2) and Friday (34 & 32 == 32).
        for (int i = 0 ; i < mWeek.length; i++){

            CheckBox checkBox = checkboxes[i];
            int mask = mWeek[i];
            boolean isChecked = ((int)day &  mask) == mask;
            checkBox.setChecked(isChecked);

        }

        // from now on, day changes schedule or cancel alarms
        mIgnoreDaysSelection = false;

        // OK, lets start listening now.
        mSun.setOnCheckedChangeListener(this);
        mMon.setOnCheckedChangeListener(this);
        mTue.setOnCheckedChangeListener(this);
        mWed.setOnCheckedChangeListener(this);
        mThu.setOnCheckedChangeListener(this);
        mFri.setOnCheckedChangeListener(this);
        mSat.setOnCheckedChangeListener(this);

    }

    /**
     * Formats the header string with position + 1, so position 0 appears as reminder 1.
     */
    private String getReminderName(int position){

        return OTString.formatted(
            getContext().getString(R.string.dr_reading_reminder_formatted),
            new Object[]{position + 1}
        ).value;
    }

    /**
     * Does nothing for another reminder's event. The new hour and minute are saved right away,
     * then the alarms of the checked days are rebuilt.
     */
    public void handleTimePicked(TimePickedEvent event) {
        // make sure the TimePicker set is for us
        if (event.reminderId == mReminder.GetObjectId()) {
            // Saved before the rebuild below because turnOnReminderForDay reads the hour and
            // minute back from the reminder when scheduling.
            mReminder.putInt64AtColumnNamed("hour", event.hour);
            mReminder.putInt64AtColumnNamed("minute", event.minute);
            mReminder.Save();

            // make sure to alter the timer label
            String reminderLabel = getReminderLabel(event.hour, event.minute);
            mSetReminderTextView.setText(reminderLabel);

            // we need to rebuild this alarm
            for (CheckBox checkBox : getCheckBoxes()) {
                // Calling onCheckedChanged directly, not setChecked, leaves the box checked while
                // it clears and resets the day bit and cancels, then reschedules, that day's alarm
                // at the new time; each call also saves the reminder.
                if (checkBox.isChecked()) {
                    // quickly turn off then on again
                    onCheckedChanged(checkBox, false);
                    onCheckedChanged(checkBox, true);
                }
            }
        }
    }

    /**
     * Converts a 24-hour value to a 12-hour label: 0 becomes 12 AM, 12 stays 12 PM and 13 becomes
     * 1 PM, with minutes zero-padded, so 13 and 5 give "1:05 PM"; the number format follows the
     * configuration's locale.
     */
    private String getReminderLabel(int hour, int minute){
        boolean isAm;
        if (hour == 0) {
            hour = 12;
            isAm = true;
        } else if (hour > 12) {
            hour = hour % 12;
            isAm = false;
        } else {
            isAm = hour == 12 ? false : true;
        }
        String am = isAm ? "AM" : "PM";

        // make a label with the given hour/minute values.
        return String.format(getContext().getResources().getConfiguration().locale,"%d:%02d %s",hour,minute,am);
    }

    // turn on the given day flag on this reminder
    private void turnOnReminderForDay(int dayFlag){

        // set this day to be on
        long day = mReminder.getInt64AtColumnNamed("day");
        // OR sets this flag and keeps the others: 34 | 4 = 38 adds Tuesday to Monday and Friday.
        long endDay = day | dayFlag;
        mReminder.putInt64AtColumnNamed("day", endDay);

        // and save it.
        mReminder.Save();

        // The mask is saved even while mIgnoreDaysSelection is true; only the alarm step is
        // skipped then.
        if (!mIgnoreDaysSelection) {

            String alarmMessage = getContext().getString(R.string.dr_reading_reminder);
            String name = mPlan.getStringAtColumnNamed("name").value;
            if (name != null && name.length() > 0) {
                alarmMessage += " " + name;
            } else {
                alarmMessage += " for " + CalendarUtil.lookupDay(dayFlag);
            }

            // The same day flag, plan id and reminder id are passed to cancelAlarm when this day
            // is turned off, and by the static cancel helper.
            NrpUtil.INSTANCE.scheduleAlarm(dayFlag,
                (int)mReminder.getInt64AtColumnNamed("hour"),
                (int)mReminder.getInt64AtColumnNamed("minute"),
                getContext(),
                mPlan.GetObjectId(),
                (int) mReminder.GetObjectId());
        }
    }

    private void turnOffReminderForDay(int dayFlag){

        // set this day to be off
        long day = mReminder.getInt64AtColumnNamed("day");
        // AND with the inverted flag clears only that bit: 38 & ~4 = 34.
        long endDay = day & ~dayFlag;
        mReminder.putInt64AtColumnNamed("day", endDay);

        // and save it.
        mReminder.Save();

        if (!mIgnoreDaysSelection){
            // ensure there isn't an alarm currently on for us
                NrpUtil.INSTANCE.cancelAlarm(dayFlag, mPlan.GetObjectId(), getContext(), (int)mReminder.GetObjectId());
        }
    }

    /**
     * Clears and saves the whole mask first, then cancels one alarm per box still checked, using
     * mWeek[i] as the flag for box i.
     */
    private void turnOffReminderForAllDays(){

        // clear all days
        mReminder.putInt64AtColumnNamed("day", 0L);

        // and save it.
        mReminder.Save();

        // remove old Alarms
        for (int i = 0; i < mCheckBoxes.length; i++) {
            SquareCheckBox checkBox = mCheckBoxes[i];
            boolean isChecked = checkBox.isChecked();
            if (isChecked) {
                int dayFlag = mWeek[i];
                NrpUtil.INSTANCE.cancelAlarm(dayFlag, mPlan.GetObjectId(), getContext(), (int) mReminder.GetObjectId());
            }
        }
    }

    /**
     * Returns false when the key was never written.
     */
    public static boolean hasMigratedAlarmIds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasMigratedAlarmIds = prefs.getBoolean(HAS_MIGRATED_ALARM_IDS, false);
        return hasMigratedAlarmIds;
    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public static void setHasMigratedAlarmIds(Context context, boolean migratedAlarmId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(HAS_MIGRATED_ALARM_IDS, migratedAlarmId).apply();
    }

    /**
     * Runs as a background task. For each reminder and each day bit it has set, it cancels the
     * alarm addressed by the reminder's index in the plan's session list, then schedules it again
     * with the reminder's object id, as the instance methods do. The completion callback does
     * nothing, and this method does not set the migration flag.
     */
    public static void migrateAlarmIds(Context context) {
        GenericAsyncTask.Companion.runAsync(
            () -> {
                // go through each plan and make sure each reminder isn't using
                // the old alarm ids.
                for (ReadingPlan plan : DailyReadingManager.getInstance().getPlans()) {
                    PcList<ReadingPlanReminder> reminders = plan.getSessions();
                    for (int i = 0; i < reminders.size(); i++) {
                        ReadingPlanReminder reminder = reminders.getAt(i);
                        for (int day : mWeek) {
                            if (reminder.hasDayFlag(day)) {
                                NrpUtil.INSTANCE.cancelAlarm(day, (int) plan.GetObjectId(), context, i);
                                NrpUtil.INSTANCE.scheduleAlarm(
                                    day,
                                    (int) reminder.getInt64AtColumnNamed("hour"),
                                    (int) reminder.getInt64AtColumnNamed("minute"),
                                    context,
                                    plan.GetObjectId(),
                                    (int) reminder.GetObjectId()
                                );
                            }
                        }
                    }
                }
                return true; // return a value so we can use the callback.
            },
            aBoolean -> { }
        );
    }

    /**
     * In the background, cancels the alarm of every session of the plan for each day bit set in
     * its saved mask, passing the same plan and reminder ids as turnOnReminderForDay; the saved
     * records are left unchanged.
     */
    public static void cancelAlarmsCompletedPlan(Context context, ReadingPlan readingPlan) {
        
        GenericAsyncTask.Companion.runAsync(()->{
            PcList<ReadingPlanReminder> sessions = readingPlan.getSessions();

            for (int i = 0; i < sessions.size(); i++) {
                ReadingPlanReminder session = sessions.getAt(i);

                for (int dayFlag : mWeek) {
                    if (session.hasDayFlag(dayFlag)) {
                        NrpUtil.INSTANCE.cancelAlarm(dayFlag, readingPlan.GetObjectId(), context, (int) session.GetObjectId());
                    }
                }

            }
            return true; // return a value so we know when we're finished
        }, aBoolean -> {
            // nothing to do here
        });



    }
}
