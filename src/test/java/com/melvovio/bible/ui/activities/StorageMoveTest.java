package com.melvovio.bible.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.melvovio.bible.ui.settings.Settings;
import com.melvovio.bible.util.FileSystemUtil;
import com.melvovio.bible.util.storageStates;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.receivers.RestartReceiver;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * Storage location, on a device with a second storage volume: the data moves to it and back
 * (StorageCopy, which the restart the move asks for opens), and a copy that fails reports CopyFailed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageMoveTest.SecondVolume.class)
public class StorageMoveTest {

    /** The device's volumes: the primary one, and an SD card. */
    @Implements(className = "android.app.ContextImpl")
    public static class SecondVolume extends ShadowContextImpl {
        static File card;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File primary = getExternalFilesDir(type);
            if (card == null) {
                card = new File(primary.getParentFile().getParentFile(), "sdcard/files");
                card.mkdirs();
            }
            return new File[] { primary, card };
        }
    }

    @Test
    public void dataMovesToTheCardAndBackAndAFailedCopyIsReported() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        String internal = FileSystemUtil.getInstance().getCurrentRootPath();
        List<String> files = files(internal);
        assertTrue(files.toString(), files.contains("libraries/common/7001.otpub"));

        move(main, "Move data from internal memory to external sdcard?");
        assertEquals(SecondVolume.card.getPath(), FileSystemUtil.getInstance().getCurrentRootPath());
        assertTrue(files(SecondVolume.card.getPath()).containsAll(files));

        move(main, "Move data from external sdcard to internal memory?");
        assertEquals(internal, FileSystemUtil.getInstance().getCurrentRootPath());
        assertTrue(files(internal).containsAll(files));

        // a file on the data folder that can't be read: the copy fails, CopyFailed says so
        Files.createSymbolicLink(new File(internal, "lost.dat").toPath(), new File(internal, "gone.dat").toPath());
        StorageCopy copy = startMove(main, "Move data from internal memory to external sdcard?");
        Intent failed = shadowOf(copy).getNextStartedActivity();
        assertEquals(CopyFailed.class.getName(), failed.getComponent().getClassName());
        CopyFailed screen = Robolectric.buildActivity(CopyFailed.class, failed).setup().get();
        assertEquals(screen.getString(com.melvovio.core.R.string.file_transfer_failed_to_sdcard),
                ((TextView) screen.findViewById(R.id.textView)).getText().toString());
        assertEquals(internal, FileSystemUtil.getInstance().getCurrentRootPath());
        AppStart.tap(screen.findViewById(R.id.Continue));
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("copy-complete", false));
    }

    /** Moves the data as the user does, until StorageCopy has finished and asks for the reader. */
    private static void move(QuabeVioMainActivity main, String message) throws Exception {
        StorageCopy copy = startMove(main, message);
        assertTrue(shadowOf(copy).getNextStartedActivity().getBooleanExtra("copy-complete", false));
    }

    /**
     * Settings, Storage, Storage location: the dialog asks; OK hands the main activity the
     * restart, which it asks Android for (an alarm for RestartReceiver). The restart is a new
     * process (the main activity kills its own as it finishes), which one test can't start: the
     * program's start opens StorageCopy there, as here, and it runs until done.
     */
    private static StorageCopy startMove(QuabeVioMainActivity main, String message) throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent(main, Settings.class)).setup().get();
        // the Storage sub-screen shows in the settings screen itself (one pane)
        click(settings.getListView(), "Storage");
        click(settings.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list), "Storage location");
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(R.id.txt_dialog_message)).getText().toString());
        AppStart.tap(dialog.findViewById(R.id.btn_ok));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(settings).getNextStartedActivity());
        AppStart.settle();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(RestartReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        assertTrue(storageStates.Instance().needsMoving());
        StorageCopy.show(main);
        StorageCopy copy = Robolectric.buildActivity(StorageCopy.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(AppStart.runUntil(copy::isFinishing, 20));
        return copy;
    }

    /** Taps the list's row that shows the title, brought on screen first as a user's swipe would. */
    private static void click(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(title)) {
                list.setSelection(i);
                AppStart.settle();
                AppStart.tap(list.getChildAt(i - list.getFirstVisiblePosition()));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            all.append(text(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static List<String> files(String root) throws IOException {
        try (Stream<Path> all = Files.walk(Path.of(root))) {
            return all.filter(Files::isRegularFile).map(p -> Path.of(root).relativize(p).toString())
                    .collect(Collectors.toCollection(TreeSet::new)).stream().collect(Collectors.toList());
        }
    }
}
