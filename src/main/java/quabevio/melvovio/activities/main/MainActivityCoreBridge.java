/*
 * Receives core notifications, switches to the main activity's UI thread and dispatches on the
 * notification name. DRM access notifications open DRM dialogs or repost a reopen request. Setting
 * changes refresh toolbar, verse label, toolbar lock or reading progress. Location updates become
 * verse-change events. Reading-plan notifications update preferences, analytics, alarms and event
 * buses. The lifecycle callbacks keep isResumed current, so the plan-complete dialog only opens
 * while the observed lifecycle is resumed.
 */
package quabevio.melvovio.activities.main;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.UXControl.events.ToolBarLockEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.events.VerseChangeEvent;
import quabevio.melvovio.UXControl.util.ReadingProgressUtils;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.dialogs.DRMDialogFragment;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.DailyReadingAssignmentStatusChanged;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog;
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.textEngine.util.TextEnginePaddingControl;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import core.otBook.library.drm.DRMManager;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;
import core.otReader.webTextView.otWebTextViewManager;

import java.util.HashMap;
import java.util.Map;

import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.DRMInteraction;
import unnamed.DailyReadingManager;
import unnamed.LibraryDocument;
import unnamed.LongValue;
import unnamed.ManifestEntry;
import unnamed.ReaderHolder;
import unnamed.ReadingPlan;
import unnamed.ReadingPlanAssignment;
import unnamed.SortableList;

public class MainActivityCoreBridge implements LifecycleObserver, OTBridgeableObject {

    /**
     * Preference key holding the id of the plan named in the latest "NotifReadingAssignmentBegan",
     * written even when that plan cannot be looked up.
     */
    public static final String LAST_OPENED_READING_PLAN = "LAST_OPENED_READING_PLAN";

    private final Context context;
    /**
     * Starts false, so until the first ON_RESUME reaches this observer a completed plan logs
     * analytics but opens no dialog.
     */
    private boolean isResumed = false;

    public MainActivityCoreBridge(Context context) { this.context = context; }

    @Override
    public OTBridgeObject getCoreBridge() {
        return null;
    }

    @Override
    public void HandleNotification(ComparableObject sender, String notif, ComparableObject payload) {
        // These lookups run on the notifying thread; with no ActivityManager or no main activity
        // the notification is dropped, not queued.
        ActivityManager activityManager = ActivityManager.Instance();
        if (activityManager == null) {
            return;
        }
        QuabeVioMainActivity activity = activityManager.GetAsQuabeVioMainActivity();
        if (activity == null) {
            return;
        }

        // Every branch, DRM checks included, runs later on the UI thread with the captured sender,
        // notif and payload.
        activity.runOnUiThread(() -> {
            if (Base64Codec.compare(notif, "DRMBlockedAccess") == 0 || Base64Codec.compare(notif, "DRMPromptOnAccess") == 0) {
                if (payload != null) {
                    boolean isReader = payload instanceof ReaderHolder;
                    // The object id comes from the reader's book or from a LibraryDocument
                    // payload; any other payload type keeps 0 and is ignored by the check below.
                    long objectId = isReader ? ((ReaderHolder) payload).getBook().GetObjectId() : (long)0;
                    if (payload instanceof LibraryDocument) {
                        objectId = ((LibraryDocument) payload).GetObjectId();
                    }

                    if (objectId == 0) {
                        return;
                    }

                    // The interaction kind comes from the block entry: no restrictions gives 6,
                    // sharable restrictions give 3, anything else gives 2. With no block entry, no
                    // dialog is shown.
                    if (notif.compareTo("DRMPromptOnAccess") == 0) {
                        ManifestEntry manifestEntry = DRMManager.getInstance().getBlockEntry(objectId);

                        if (manifestEntry != null) {
                            if (manifestEntry.restrictions == null) {
                                DRMInteraction interaction = new DRMInteraction(objectId, 6);
                                DRMDialogFragment.Companion.show(activity, interaction);
                            } else if (manifestEntry.restrictions.sharable) {
                                DRMInteraction interaction = new DRMInteraction(objectId, 3);
                                DRMDialogFragment.Companion.show(activity, interaction);
                            } else {
                                DRMInteraction interaction = new DRMInteraction(objectId, 2);
                                DRMDialogFragment.Companion.show(activity, interaction);
                            }
                        }
                    } else if (DRMManager.getInstance().isBlocked(objectId)) {
                        if (isReader) {
                            ReaderHolder readerHolder = (ReaderHolder) payload;
                            DRMInteraction interaction = new DRMInteraction(objectId, 1);
                            interaction.requestReopen(readerHolder);
                            DRMDialogFragment.Companion.show(activity, interaction);
                        } else {
                            DRMInteraction interaction = new DRMInteraction(objectId, 1);
                            DRMDialogFragment.Companion.show(activity, interaction);
                        }
                    } else if (isReader) {
                        ReaderHolder readerHolder = (ReaderHolder) payload;
                        LibraryDocument libraryDocument = readerHolder.getBook();
                        boolean isBlocked = libraryDocument != null && DRMManager.getInstance().isBlocked(libraryDocument.GetObjectId());
                        if (isBlocked) {
                            otNotificationCenter.Instance().PostNotification(sender, "ReopenDocument", payload);
                        } else {
                            DRMInteraction interaction = new DRMInteraction(objectId, 1);
                            interaction.requestReopen(readerHolder);
                            DRMDialogFragment.Companion.show(activity, interaction);
                        }
                    }
                }
            } else if (notif.compareTo("SettingsChangeEvent") == 0) {
                // Any throwable from the cast or the handlers is logged to Crashlytics and
                // swallowed, so a bad payload cannot throw out of the UI-thread runnable.
                try {
                    SortableList info = ComparableObject.asType(payload, SortableList.class);
                    if (info == null || info.size() <= 0) {
                        return;
                    }

                    // The first list element is read as the setting id; ids other than 402, 401,
                    // 145 and 1351 do nothing. For 145 the current lock state is read and posted
                    // as a ToolBarLockEvent.
                    LongValue optimerId = (LongValue)info.getAt(0L);
                    if (optimerId.getValue() == 402L) {
                        setToolbarBackground();
                    } else if (optimerId.getValue() == 401L) {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().updateVerseLabelColor();
                    } else if (optimerId.getValue() == 145L) {
                        boolean locked = ToolbarFragment.isToolbarLocked(context);
                        UXEventBus.getDefault().post(new ToolBarLockEvent(locked));
                    } else if (optimerId.getValue() == 1351L) {
                        try {
                            // Targets window 1; a failure here, such as a missing target view, is
                            // logged by this inner catch and the outer handler is not reached.
                            WebTextEngineFragment fragment = EPubWindowManager.Instance().getTargetView(1L).getWebFragment();
                            if (fragment == null) {
                                return;
                            }
                            ReadingProgressUtils.updateReadingProgress(fragment.getCoreWebTextView());
                        } catch (Throwable t){
                            CrashlyticsDelegate.Companion.logException(t);
                        }
                    }
                } catch (Throwable x){
                    CrashlyticsDelegate.Companion.logException(x);
                }
            } else if (notif.compareTo("WINDOW_LOCATION_TITLE_UPDATE") == 0) {
                // Other payload types are ignored; the event pairs the range with the document of
                // the main web text view window and passes 1 as its window argument.
                if (payload instanceof otLocationRange) {
                    otLocationRange lr = (otLocationRange) payload;
                    int windowId = otWebTextViewManager.Instance().GetMainWindowId();
                    LibraryDocument lu = otWebTextViewManager.Instance().GetWebTextViewForID(windowId).GetDocument();
                    VerseChangeEvent change = new VerseChangeEvent(lr, lu, 1);
                    UXEventBus.getDefault().post(change);
                    // The toolbar's verse chooser shows window 1's reference too.
                    UXEventBus.getDefault().post(new ToolbarFragment.UpdateVerseChooserText(change.getAsText()));
                }
            } else if (notif.compareTo("NotifReadingAssignmentBegan") == 0) {
                DailyReadingManager manager = DailyReadingManager.getInstance();
                // If no plan matches, the analytics event is logged with an empty attribute map.
                ReadingPlan plan = ReadingPlan.getPlanById(manager.getCurrentPlanId());

                Map<String, String> eventInfo = new HashMap<>();
                if (plan != null) {
                    eventInfo = NrpUtil.INSTANCE.createFlurryAttributes(plan);
                }
                FlurryDelegate.Companion.logEvent("Daily Reading - Start Reading", eventInfo);

                long currentPlanId = manager.getCurrentPlanId();

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor prefEdit = sp.edit();
                prefEdit.putLong(LAST_OPENED_READING_PLAN, currentPlanId);
                prefEdit.apply();

                //-- make the started plan the default one if no default plan exists --
                DailyReadingManager drm = DailyReadingManager.getInstance();
                // An existing default plan is kept; only when none can be fetched does the
                // just-started plan become the default.
                ReadingPlan defaultPlan = ReadingPlan.fetchPlan(drm.getDefaultPlanId(), drm);
                if (defaultPlan == null) {
                    long defaultPlanId = currentPlanId;
                    DailyReadingManager.getInstance().setDefaultPlanId(defaultPlanId);
                }

            } else if (notif.compareTo("NotifReadingStopped") == 0) {
                // Progress is refreshed for the view of window 1 once reading stops.
                ReadingProgressUtils.updateReadingProgress(EPubWindowManager.Instance().getView(1L));
            } else if (notif.compareTo("ThemeChanged") == 0) {
                // Shares the same refresh as setting id 402.
                setToolbarBackground();
            } else if (notif.compareTo("NotifReadingPlanCompleted") == 0) {
                Map<String, String> eventInfo = new HashMap<>();
                // A payload that is not a ReadingPlan still logs the completion event, with empty
                // attributes, but cancels no alarms and opens no dialog.
                if (payload instanceof ReadingPlan) {
                    ReadingPlan plan = (ReadingPlan) payload;

                    // Cancel alarms
                    ReadingPlanDaySelector.cancelAlarmsCompletedPlan(context, plan);
                    eventInfo = NrpUtil.INSTANCE.createFlurryAttributes(plan);
                    if (context != null && isResumed) {
                        ReadingPlanCompleteDialog.Companion.launch(context, plan.GetObjectId(), true);
                    }
                }
                FlurryDelegate.Companion.logEvent("Daily Reading - Plan Completed", eventInfo);
            } else if (notif.compareTo("DailyReadingAssignmentStatusChanged") == 0) {

                if (payload instanceof ReadingPlanAssignment) {

                    ReadingPlanAssignment assignment = (ReadingPlanAssignment) payload;

                    // Relays the assignment to the audio reading-plan bus; other payloads, and
                    // notification names matching no branch, cause no action.
                    EventBusAudioReadingPlans.getDefault().post(new DailyReadingAssignmentStatusChanged(assignment));
                }

            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resumed() {
        isResumed = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void paused() {
        isResumed = false;
    }

    /**
     * Redraws the main toolbar background, then sets text padding from the current toolbar lock
     * state.
     */
    private void setToolbarBackground() {
        ActivityManager.Instance().GetAsQuabeVioMainActivity().updateMainToolbarBackground();
        TextEnginePaddingControl.Instance().updatePadding(ToolbarFragment.isToolbarLocked(context));
    }

}
