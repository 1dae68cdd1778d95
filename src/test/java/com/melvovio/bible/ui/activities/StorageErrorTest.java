/*
 * Checks that when the app's external files folder has been replaced by a plain file before the
 * application starts, the launcher shows the storage error dialog and starts nothing else. The
 * nested application subclass breaks the folder in onCreate, and the Config annotation makes
 * Robolectric use that subclass. The test then builds the launcher, drains the main looper, and
 * checks the dialog's text and contact button. It follows the button to the help activity. The
 * text helper flattens a view tree into one string so the dialog's message can be found with a
 * substring check.
 */
package com.melvovio.bible.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.HelpActivity;
import quabevio.melvovio.activities.QuabeVioActivity;

import testsupport.AppStart;

/** A data folder that can't be used: the launcher shows the storage error dialog instead of the reader. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StorageErrorTest.UnusableDataFolder.class)
public class StorageErrorTest {

    /** The device as the program finds it when it starts: a plain file where its data folder should be. */
    public static class UnusableDataFolder extends QuabeVioApplication {
        /**
         * The folder is broken before super.onCreate, so the application's own startup code
         * already finds a file at that path.
         */
        @Override public void onCreate() {
            try {
                File data = getExternalFilesDir("");
                // Files.delete removes a directory only when it is empty, so this expects a fresh,
                // empty folder; the new file then takes the same path.
                Files.delete(data.toPath());
                Files.createFile(data.toPath());
            } catch (IOException e) {
                // Any IO failure stops the test at setup instead of letting the application start
                // with a usable folder.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void launcherShowsTheStorageErrorDialog() {
        QuabeVioActivity launcher = Robolectric.buildActivity(QuabeVioActivity.class).setup().get();
        // Drains pending main-thread work so anything the launcher posted during setup has run
        // before the fragment lookup below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) launcher.getFragmentManager().findFragmentByTag("StorageErrorDialogFragment");
        assertTrue(dialog.isAdded());
        // The flattened text is the failure message, so a failing assertion prints everything the
        // dialog shows.
        assertTrue(text(dialog.getView()), text(dialog.getView()).contains(launcher.getString(R.string.layouts_storage_error_message)));
        TextView button = dialog.getView().findViewById(R.id.contact_support_button);
        assertFalse(button.getText().toString().isEmpty());
        assertNull(shadowOf(launcher).peekNextStartedActivity());

        // contact support opens the help form, told the core data can't be read
        AppStart.tap(button);
        Intent help = shadowOf(launcher).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The default is true, so the assertion fails if the extra is missing; the intent must
        // carry false explicitly.
        assertFalse(help.getBooleanExtra("CAN_FETCH_CORE_DATA", true));
    }

    /**
     * Concatenates the text of every TextView under the view, each followed by '|'; a layout
     * holding a title "A" and a button "B" gives "A|B|". Any other view that is not a ViewGroup
     * gives an empty string, because the loop condition fails at once.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
