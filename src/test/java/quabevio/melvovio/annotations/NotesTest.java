/*
 * Creates a note at Genesis 1:2 from the selection's actions, writes and titles it, and checks it
 * under the drawer's notes row. It then reopens the note from there, clears its title and deletes
 * it. newNote replays the page's selection message and builds the editor from the intent the main
 * activity records. title opens the title dialog as its own activity, with the editor paused
 * meanwhile. click taps a shown text, or fails with a list of what is shown. BookmarksTest's
 * place, read, drawer and text helpers are used throughout.
 */
package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** A note at a verse from the verse's own actions, edited, listed in the drawer and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Test
    public void noteAtAVerse() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        BookmarksTest.read(BookmarksTest.place(1, 4, "1,1,1"));

        ActivityController<OTFragmentActivity> note = newNote(main);
        // The editor's header joins the localized verse-reference label with the reference, e.g.
        // "<label> - Genesis 1:2".
        assertTrue(BookmarksTest.texts(note.get().getWindow().getDecorView(), new ArrayList<>())
                .contains(main.getString(R.string.annotations_verse_reference) + " - Genesis 1:2"));
        // the reader writes the note and titles it
        ((EditText) note.get().findViewById(R.id.note_view)).setText("The river keeps the light.");
        title(note, "Evening light");
        assertEquals("Evening light", shown(note, R.id.note_title));
        // Back leaves the editor, which is then taken through pause, stop and destroy as Android
        // would, before the drawer is read.
        AppStart.tap(note.get().findViewById(R.id.back));
        note.pause().stop().destroy();
        AppStart.settle();
        // Row 2 of the drawer is the notes row.
        assertEquals(List.of("Evening light"), BookmarksTest.drawerTitles(main, 2));

        // opened again from the drawer, the note keeps its text; an empty title gives back the verse's
        AppStart.tap(BookmarksTest.item(BookmarksTest.drawerList(main, 2), 0));
        // Tapping the drawer's first note only records an intent; the editor is built from it
        // here.
        note = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        assertEquals("The river keeps the light.", shown(note, R.id.note_view));
        // An empty title makes the editor show the verse's short reference in its place.
        title(note, "");
        assertEquals("Gen 1:2", shown(note, R.id.note_title));
        // deleted from the editor's menu, after the confirmation
        AppStart.tap(note.get().findViewById(R.id.menu_icon));
        // The row's text comes from the popup menu's own Delete item, so the tap matches whatever
        // title the menu shows.
        BookmarksTest.tapPopupRow(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete).getTitle());
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        note.pause().stop().destroy();
        AppStart.settle();
        // The drawer's notes row is empty once more.
        assertEquals(List.of(), BookmarksTest.drawerTitles(main, 2));
    }

    /** The reader selects Genesis 1:2 and picks Note from the selection's actions: the note's editor. */
    static ActivityController<OTFragmentActivity> newNote(QuabeVioMainActivity main) {
        // the reader selects Genesis 1:2 and picks Note from the selection's actions
        AppStart.page(1, "WEB_TEXT_VIEW_SELECTION_INFO", "{\"range\":{\"start\":" + BookmarksTest.place(1, 14, "1,1,2")
                + ",\"end\":" + BookmarksTest.place(1, 23, "1,1,2") + "},\"clientPosition\":{\"left\":10,\"top\":40,\"width\":200,\"height\":20},"
                + "\"selectedText\":\"Its light fell on the river and the reeds.\",\"isVerseSelection\":false,\"highlightIds\":[],\"parsings\":[]}");
        AppStart.settle();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(BookmarksTest.texts(actions.getContentView(), new ArrayList<>()).contains(main.getString(R.string.note)));
        click(actions.getContentView(), main.getString(R.string.note));
        AppStart.settle();
        // The Note action starts the editor as an activity; its intent is read from the main
        // activity.
        Intent editor = shadowOf(main).getNextStartedActivity();
        ActivityController<OTFragmentActivity> note = Robolectric.buildActivity(OTFragmentActivity.class, editor).setup();
        AppStart.settle();
        return note;
    }

    /** Taps the note's title and gives it a new one in the title dialog. */
    private static void title(ActivityController<OTFragmentActivity> note, String title) {
        AppStart.tap(note.get().findViewById(R.id.note_title));
        // Paused while the dialog activity covers it, and resumed once the dialog is destroyed so
        // it shows the new title.
        note.pause();
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(note.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        ((EditText) dialog.get().findViewById(R.id.edit_title)).setText(title);
        AppStart.tap(dialog.get().findViewById(R.id.ok));
        dialog.pause().stop().destroy();
        note.resume();
        AppStart.settle();
    }

    private static String shown(ActivityController<OTFragmentActivity> screen, int id) {
        // The text the view shows right now, used to check the title and body after each step.
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** Taps the text shown under root (an action of the selection's actions). */
    static void click(View root, String text) {
        View shown = BookmarksTest.shown(root, text);
        if (shown == null) {
            // The failure lists every visible text under root, which shows what the screen offered
            // instead.
            throw new AssertionError("'" + text + "' is not shown: " + BookmarksTest.texts(root, new ArrayList<>()));
        }
        AppStart.tap(shown);
    }
}
