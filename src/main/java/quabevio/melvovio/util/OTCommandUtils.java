/*
 * Interprets text typed into a support field as a command. Deep links are relaunched into the main
 * activity, "crash" throws, and "diag" logs device identifiers. Fixed codes run maintenance
 * actions and show a confirmation message. Commands that change settings needing a restart set
 * okayToReboot, which relaunches the main activity after two seconds from a background thread.
 * executeCommand returns false only when no branch matches, after showing an invalid-command
 * alert.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.util.DrawerStoreSetting;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.consent.firebase.FirebaseTokenPersister;
import quabevio.melvovio.fragments.urltest.OTURLTestSetting;
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed;

import com.melvovio.bible.util.FileSystemUtil;

import core.otBook.library.otLibrary;
import core.otFoundation.device.otDevice;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;

import unnamed.DailyReadingManager;
import unnamed.Subscription3;
import unnamed.AndroidDevice;
import unnamed.AppFolders;
import unnamed.IndexedIterable;
import unnamed.AppData;
import unnamed.Log2;
import unnamed.VerseOfDayManager;
import unnamed.SettingsManager;

public class OTCommandUtils {

    public static boolean executeCommand(Activity activity, EditText commandText) {
        String theCommand = commandText.getText().toString();
        // Lower-cased copy used only for the two substring checks below, so they match regardless
        // of case.
        String thecommandwithoutquotes = theCommand.toLowerCase();

        if (thecommandwithoutquotes.contains("melvovio://")) {
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing main activity and clears activities above
            // it. The original-case text is passed in the help_command extra.
            Intent theIntent = new Intent(activity, QuabeVioMainActivity.class);
            theIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            theIntent.putExtra("execute_help_command", true);
            theIntent.putExtra("help_command", theCommand);
            activity.startActivity(theIntent);
            return true;
        }

        // Deliberate crash:
        if (thecommandwithoutquotes.contains("crash")) {
            String nullStr = null;
            nullStr.length();
        }

        // Exact match ignoring case. Prints identifiers to the log between separator lines and
        // changes nothing.
        if (theCommand.equalsIgnoreCase("diag")) {
            Log2.getInstance().printMessage("----------------------------------------------------------------------------------------------------------------");
            Log2.getInstance().printMessage("Device ID : " + AndroidDevice.getInstance().getModel());
            Log2.getInstance().printMessage("Install ID : " + AndroidDevice.getInstance().getDisplayName());
            Log2.getInstance().printMessage("AltInstall ID : " + otDevice.getInstance().getAltInstallId());
            Log2.getInstance().printMessage("FireBase Token : " + FirebaseTokenPersister.Companion.getToken());
            Log2.getInstance().printMessage("----------------------------------------------------------------------------------------------------------------");
            return true;
        }

        // Set only by RS4986, DAU8670, DAU8671 and LOGFLURRY, and by the last three only when
        // preferences are available.
        boolean okayToReboot = false;

        // Deletes the reading-plan audio folder under the current root path if it exists. The
        // confirmation appears either way.
        if (theCommand.equals("CA6459")) {
            String audioPath = FileSystemUtil.getInstance().getCurrentRootPath() + "/readingplans/audio";
            File folder = new File(audioPath);
            if (folder.exists()) {
                FileSystemUtil.getInstance().deleteDirectory(folder);
            }
            Crouton.makeText(activity, activity.getString(R.string.support_command_audio_cache_removed), Style.CONFIRM).show();
        } else if (theCommand.equals("FP1245")) { // remove the audio keys
            Crouton.makeText(activity, activity.getString(R.string.support_command_removing_audio_keys), Style.CONFIRM).show();
            AudioCache.getInstance().removeKeys();
        } else if (theCommand.equals("WF3577")) { // toggle the store preview in the drawer

            // Toggles by reading the current value and writing its negation. The feed is then
            // requested again so it reflects the new setting.
            final boolean shouldShowDrawerMarketing = !DrawerStoreSetting.INSTANCE.shouldShowDrawerMarketing(activity);

            DrawerStoreSetting.INSTANCE.setDrawerMarketing(activity, shouldShowDrawerMarketing);
            Crouton.makeText(activity, (shouldShowDrawerMarketing ? "Enabled store preview" : "Disabled store preview"), Style.CONFIRM).show();

            SubscriptionMarketingFeed.INSTANCE.requestFeed();
        } else if (theCommand.equals("RS4986")) {
            // Reset settings
            AppFolders.resetSettings();
            Crouton.makeText(activity, activity.getString(R.string.support_command_settings_reset), Style.CONFIRM).show();
            okayToReboot = true;

        } else if (theCommand.contains("CL6725")) // Clear locations for a product
        {
            // Substring match, so any text containing the code gets here. "CL6725 42" splits into
            // two parts and clears product 42. Any other part count, including one caused by a
            // double space, does nothing and shows no message.
            String thecommandlines[] = theCommand.split(" ");
            if (thecommandlines.length == 2) {
                String productstring = thecommandlines[1];

                // A non-numeric id makes parseInt throw NumberFormatException, which is not caught
                // here.
                int productid = Integer.parseInt(productstring);

                AppData.getInstance().clearProduct(productid);

                Crouton.makeText(activity, activity.getString(R.string.support_command_clear_locations), Style.CONFIRM).show();
            }
        } else if (theCommand.equals("LL1434")) // Clear long locations
        {
            AppData.getInstance().rebuildBookmarks();
            Crouton.makeText(activity, activity.getString(R.string.support_command_clear_long_locations), Style.CONFIRM).show();
        } else if (theCommand.equals("DS0852")) {
            // Resetting the scanned version to 0 marks the templates as not yet scanned.
            DailyReadingManager.getInstance().updateScannedVersion(0);
            Crouton.makeText(activity, activity.getString(R.string.support_command_rescan_daily_reading_templates), Style.CONFIRM).show();
        } else if (theCommand.equals("DB7041")) // Daily Reading Template Repair
        {
            DailyReadingManager.getInstance().forceRescanTemplates();

            Crouton.makeText(activity, "Template Builder Ran", Style.CONFIRM).show();

        } else if (theCommand.contains("CH8320")) // Clear Highlights - Call with Individual Product id...
        {
            {
                // Same argument rules as CL6725, except that a wrong part count shows the
                // invalid-arguments message.
                String thecommandlines[] = theCommand.split(" ");
                if (thecommandlines.length == 2) {
                    String productstring = thecommandlines[1];

                    int productid = Integer.parseInt(productstring);

                    // Flag false here, and true in NH6289. The returned count is shown in the
                    // message.
                    int templatescleared = AppData.getInstance().removeOverlappingAnnotations(productid, false);

                    Crouton.makeText(activity, activity.getString(R.string.support_command_template_builder_removed) + " " + templatescleared + activity.getString(R.string.support_command_count_bad_long_highlights_bad_highlights), Style.CONFIRM).show();

                } else {
                    Crouton.makeText(activity, activity.getString(R.string.support_command_error_invalid_arguments), Style.CONFIRM).show();
                }

            }
        } else if (theCommand.contains("NH6289")) // Count bad long highlights - Call with Individual Product id...
        {
            {
                String thecommandlines[] = theCommand.split(" ");
                if (thecommandlines.length == 2) {
                    String productstring = thecommandlines[1];

                    int productid = Integer.parseInt(productstring);

                    // Same call and argument handling as CH8320, but with the flag set to true.
                    int templatescleared = AppData.getInstance().removeOverlappingAnnotations(productid, true);

                    Crouton.makeText(activity, activity.getString(R.string.support_command_count_bad_long_hightlights_counted) + " " + templatescleared + " " + activity.getString(R.string.support_command_count_bad_long_highlights_bad_highlights), Style.CONFIRM).show();

                } else {
                    Crouton.makeText(activity, activity.getString(R.string.support_command_error_invalid_arguments), Style.CONFIRM).show();
                }

            }
        } else if (theCommand.equals("TN9508")) // toggle test notifications
        {
            VerseOfDayManager.getInstance();
            // Reads the current state through the static accessor and writes its negation. The
            // message reflects the state read back afterwards.
            VerseOfDayManager.getInstance().setTestMessagesEnabled(!VerseOfDayManager.isTestMessagesEnabled());

            if (VerseOfDayManager.getInstance().isTestMessagesEnabled()) {
                Crouton.makeText(activity, activity.getString(R.string.support_command_test_notifications_enabled), Style.CONFIRM).show();
            } else {
                Crouton.makeText(activity, activity.getString(R.string.support_command_test_notifications_disabled), Style.CONFIRM).show();
            }

        } else if (theCommand.equals("LC3057")) {
            Crouton.makeText(activity, activity.getString(R.string.support_commands_clean_library), Style.CONFIRM).show();

        } else if (theCommand.equals("RA8166")) // Re-register installed resources
        {
            otLibrary.getInstance().updateDrmKeys();
            Crouton.makeText(activity, activity.getString(R.string.support_command_register_installed_resources), Style.CONFIRM).show();
        } else if (theCommand.equals("LD2175")) // Toggle the library delete setting
        {

            // Reads setting 1317 with a default of false and writes the opposite value.
            boolean disableDeleteSettingFlag = SettingsManager.getInstance().getBoolean(1317, false);

            SettingsManager.getInstance().setBoolean(1317, disableDeleteSettingFlag ? false : true, false);

            Crouton.makeText(activity, activity.getString(R.string.support_command_toggle_library_delete), Style.CONFIRM).show();


        } else if (theCommand.equals("DAU8670")) // Disable Annotation Updater
        {
            // getPreferences reads the calling activity's own preferences file, so the flag is
            // stored for whichever activity ran the command. apply writes asynchronously.
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("AnnotationUpdaterDisabled",true);
                editor.apply();
                okayToReboot = true;
            }

        } else if (theCommand.equals("DAU8671")) // Re-enable Annotation Updater
        {
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("AnnotationUpdaterDisabled",false);
                editor.apply();
                okayToReboot = true;
            }


        } else if (theCommand.equals("PD4295")) // Force library rescan
        {
            // onPreExecute shows a non-cancellable spinner on the UI thread, the library refresh
            // runs in the background, and onPostExecute dismisses the spinner and confirms.
            new AsyncTask<Void, Void, Void>() {

                private ProgressDialog mDialog;

                @Override
                protected final void onPreExecute() {
                    mDialog = new ProgressDialog(activity);
                    mDialog.setIndeterminate(true);
                    mDialog.setCancelable(false);
                    mDialog.setMessage(activity.getString(R.string.text_view_loading));
                    mDialog.show();
                }

                @Override
                protected final Void doInBackground(Void... params) {
                    otLibrary.getInstance().refreshLibrary();
                    return null;
                }

                @Override
                protected final void onPostExecute(Void result) {
                    mDialog.dismiss();
                    Crouton.makeText(activity, activity.getString(R.string.support_command_library_rescan), Style.CONFIRM).show();
                }

            }.execute();
        } else if (theCommand.equals("SM9264")) {
            // The message shows the new state as ON or OFF, and the feed is requested again so it
            // matches.
            boolean isMarketed = !SubscriptionMarketingToggle.INSTANCE.getMarketingActive(activity);
            String isMarketedString = isMarketed ? "ON" : "OFF";

            SubscriptionMarketingToggle.INSTANCE.setMarketingActive(activity, isMarketed);
            SubscriptionMarketingFeed.INSTANCE.requestFeed();
            Crouton.makeText(activity, String.format("Subscriptions %s", isMarketedString), Style.CONFIRM).show();
        } else if (theCommand.equals("LS9823")) {
            // Shows the comma-joined subscription ids and also writes them to the log under the
            // command's code.
            String subscriptionIds = getSubscriptionIdsAsString();
            Crouton.makeText(activity, String.format("Subscription IDs: %s", subscriptionIds), Style.CONFIRM).show();
            Log.i("LS9823", subscriptionIds);
        } else if (theCommand.equalsIgnoreCase("LOGFLURRY")) {
            // Unlike DAU8670, this writes to the main activity's preferences and uses commit,
            // which writes synchronously before the restart is scheduled.
            SharedPreferences preferences = ActivityManager.Instance().GetAsQuabeVioMainActivity().getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("LOGFLURRYEVENTS", true);
                editor.commit();
                okayToReboot = true;
            }
        } else if (theCommand.equalsIgnoreCase("OU1387")) {
            // The toggle returns the new state, which is printed in the message.
            final boolean isEnabled = OTURLTestSetting.INSTANCE.toggle(activity);
            Crouton.makeText(activity, String.format("Toggled OT URL Testing UI: %s", isEnabled), Style.CONFIRM).show();
        } else {
            Crouton.makeText(activity, activity.getString(R.string.support_command_invalid_command), Style.ALERT).show();
            return false;
        }

        // The thread waits 2000 ms so the toast can be seen, then starts the main activity with
        // the reinit-annotations-reboot extra. Any exception, including an interrupted sleep, is
        // printed and swallowed, and in that case the activity is not started.
        if (okayToReboot) {
            Toast.makeText(activity, activity.getString(R.string.support_command_restarting_app_so_changes_will_take_effect), Toast.LENGTH_SHORT).show();

            final Activity activityWhatever = activity;

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        {
                            Intent launchIntent = new Intent(activityWhatever, QuabeVioMainActivity.class);
                            launchIntent.putExtra("reinit-annotations-reboot", true);

                            activityWhatever.startActivity(launchIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            thread.start();
        }
        return true;
    }

    /**
     * Joins every subscription's unique id with commas and no trailing comma, for example "A,B,C".
     * Returns "None" when nothing was appended.
     */
    private static String getSubscriptionIdsAsString() {
        StringBuilder sb = new StringBuilder();
        final IndexedIterable<Subscription3> all = otLibrary.getInstance().getSubscriptions();
        for (int i = 0; i < all.Length(); i++) {
            Subscription3 subscription = all.GetAt(i);
            sb.append(subscription.GetUniqueId());
            if (i < all.Length() - 1) {
                sb.append(",");
            }
        }
        if (sb.length() == 0) {
            return "None";
        } else {
            return sb.toString();
        }
    }
}
