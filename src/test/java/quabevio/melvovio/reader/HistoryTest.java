/*
 * Walks the reading history through reader window 1. Page messages report locations, and the verse
 * chooser, driven through GoToReferenceTest.tap, moves the window. Each move is finished by
 * answering the engine's beginChangeLocation script with a stage-two message that carries the
 * script's argument. The history screen is read with entries and driven with tapPopupRow. A
 * recent-location record for another device is then inserted into the library's data context, and
 * the main activity is paused and resumed through reflection before the furthest-read prompt is
 * awaited.
 */
package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.annotations.BookmarksTest;

import testsupport.AppStart;
import testsupport.TestBooks;

import core.otBook.library.otLibrary;

import unnamed.OTString;
import unnamed.RecentTextLocation;
import unnamed.ValueDictionary;

/**
 * Two places read, the drawer's reading history lists them newest first, and an entry takes window 1 back there;
 * then the furthest-read prompt offers a place another device read further on.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void readsTwoPlacesAndGoesBackFromHistory() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        // Reporting this location makes Gen 1:1 the first place read.
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.GEN_1_1 + ",\"end\":" + ReadingTest.GEN_1_1 + "}");
        AppStart.settle();

        // the verse chooser moves window 1 to Exodus 1:1
        AppStart.tap(main.findViewById(R.id.verse_chooser));
        OTFragmentActivity chooser = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        GoToReferenceTest.tap(chooser, "Exo");
        GoToReferenceTest.tap(chooser, "1");
        GoToReferenceTest.tap(chooser, "1", () -> AppStart.lastScript(1).contains("beginChangeLocation("));
        String call = AppStart.lastScript(1);
        // The argument of the engine's call, between the first '(' and the last ')', goes back as
        // the page's stage-two answer so that the move completes.
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("The river carried the light to the sea."), 20));
        // Exodus 1:1 is reported as the second place read.
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.EXOD_1_1 + ",\"end\":" + ReadingTest.EXOD_1_1 + "}");
        AppStart.settle();

        // the drawer's Reading history row opens the history: newest first
        RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        AppStart.openDrawer(main);
        // getChildAt(1) is the second row laid out, not adapter position 1.
        AppStart.tap(rows.getChildAt(1).findViewById(R.id.root_view));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<OTFragmentActivity> history = Robolectric.buildActivity(OTFragmentActivity.class, intent).setup();
        AppStart.settle();
        ListView list = history.get().findViewById(android.R.id.list);
        assertEquals(List.of("Exo 1:1", "Gen 1:1"), entries(list));

        // Clear history, then Cancel at its question: both entries stay
        AppStart.tap(history.get().findViewById(R.id.menu_icon));
        // The clear item is found by its menu title, then tapped in the popup list that is shown.
        tapPopupRow(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.clear_history).getTitle());
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(List.of("Exo 1:1", "Gen 1:1"), entries(list));
        // The last adapter position holds the oldest entry, Gen 1:1.
        int genesis = list.getAdapter().getCount() - 1;

        // going to the Genesis entry moves window 1 there
        assertTrue(AppStart.tap(list.getChildAt(genesis - list.getFirstVisiblePosition()), () -> AppStart.lastScript(1).contains("beginChangeLocation(")));
        assertTrue(AppStart.lastScript(1), AppStart.lastScript(1).contains("\"book\":1,\"chapter\":1,\"verse\":1"));
        call = AppStart.lastScript(1);
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        AppStart.settle();
        AppStart.page(1, "WINDOW_LOCATION_UPDATE", "{\"start\":" + ReadingTest.GEN_1_1 + ",\"end\":" + ReadingTest.GEN_1_1 + "}");
        AppStart.settle();
        // the history changed with the move: the date tab, rebuilt, still groups by day
        assertEquals("Today", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_header_title)).getText().toString());

        // another device has synced a place further on (Exodus 1:1): back in the reader, the prompt offers it
        ValueDictionary synced = new ValueDictionary();
        synced.putLong("product_id", TestBooks.PRODUCT_ID);
        synced.putString("device_id", new OTString("Other tablet"));
        synced.putLong("block_id", 2);
        synced.putLong("word_id", 9);
        synced.putLong("book", 2);
        synced.putLong("chapter", 1);
        synced.putLong("verse", 1);
        assertTrue(otLibrary.getInstance().GetManagedDataContext().insertObject(99L, RecentTextLocation.getTableName(), synced));
        // The history screen is ended and the main activity is paused and resumed through its own
        // methods, as on a return to the reader; the prompt is awaited after that.
        history.pause().stop().destroy();
        ReflectionHelpers.callInstanceMethod(main, "performPause");
        ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        // Waits for an AlertDialog that is showing, with 40 as runUntil's limit.
        assertTrue(AppStart.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 40));
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the prompt must move window 1 to Exodus 1:1.
        assertTrue(AppStart.lastScript(1), AppStart.runUntil(() -> AppStart.lastScript(1).contains("\"book\":2,\"chapter\":1,\"verse\":1"), 20));
    }

    /** Taps the row of the popup list showing now (a PopupMenu's list) that reads the text. */
    private static void tapPopupRow(CharSequence text) {
        // Settles first so that the popup list is laid out before its rows are searched.
        AppStart.settle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View row = BookmarksTest.shown(popup, text.toString());
        // A null from shown means no row reads the text.
        if (row == null) {
            throw new AssertionError("no row '" + text + "' in the popup");
        }
        AppStart.tap(row);
    }

    /** The places the history's rows show, top to bottom. */
    private static List<String> entries(ListView list) {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no view to reuse builds a fresh row for each position, so rows off
            // screen are read too. Rows without a sub_title are skipped.
            TextView place = list.getAdapter().getView(i, null, list).findViewById(R.id.sub_title);
            if (place != null) {
                // The greedy pattern drops everything up to the last " - ", so a row reading "A -
                // Exo 1:1" gives "Exo 1:1".
                entries.add(place.getText().toString().replaceAll(".* - ", ""));
            }
        }
        return entries;
    }
}
