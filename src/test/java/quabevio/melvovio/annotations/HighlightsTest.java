/*
 * Walks one highlight of Genesis 1:2 through its life. The highlighter grid in the selection's
 * actions adds it, the edit popup's swatch moves it to another highlighter, and both the editor
 * menu and the grid's Delete cell remove it. A new highlighter is also made from the drawer's
 * highlights screen. action replays the page's selection message and builds the chosen action's
 * popup from the intent the main activity records, because Robolectric starts no activity by
 * itself. highlights reads the drawer's list after one highlighter is picked on the row's screen.
 * Each popup is taken through pause, stop and destroy before the next step checks storage or the
 * drawer.
 */
package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.annotations.HighlighterEditFragment;
import quabevio.melvovio.fragments.util.DrawerDataLoader;

import testsupport.AppStart;
import testsupport.TestBooks;

import unnamed.AppData;
import unnamed.Pen;

/** A highlight from the verse's actions, its highlighter changed, listed in the drawer, removed; a new highlighter. */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

    @Test
    public void highlightAVerse() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        // Puts window 1 at Genesis 1:1 before any selection message arrives.
        BookmarksTest.read(BookmarksTest.place(1, 4, "1,1,1"));

        // the highlighters shown and left without a pick: no highlight is kept
        ActivityController<OTFragmentPopup> popup = action(main, "[]", main.getString(R.string.highlight));
        // Torn down without a tap on any highlighter.
        popup.pause().stop().destroy();
        // The same loader arguments are used at every such check, so the results can be compared
        // step to step; here nothing is stored.
        assertEquals(List.of(), DrawerDataLoader.Companion.loadAnnotationIdsFromCategory(-1L, 16L, -1L, 0, false));

        // Genesis 1:2 highlighted in the first highlighter, Yellow
        popup = action(main, "[]", main.getString(R.string.highlight));
        GridView grid = popup.get().findViewById(R.id.grid);
        // Tapping the first highlighter both keeps the highlight and finishes the popup, which the
        // next line checks.
        AppStart.tap(grid.getChildAt(0));
        assertTrue(popup.get().isFinishing());
        popup.pause().stop().destroy();
        // Exactly one id; it is passed below as the selection's highlightIds so that the actions
        // offer Edit for this highlight.
        List<Long> ids = DrawerDataLoader.Companion.loadAnnotationIdsFromCategory(-1L, 16L, -1L, 0, false);
        assertEquals(1, ids.size());
        assertEquals(List.of("Genesis 1:2 ()"), highlights(main, "Yellow"));

        // selected again, the highlight can be edited: its swatch opens the highlighters, Pink is picked
        popup = action(main, "[" + ids.get(0) + "]", main.getString(R.string.edit));
        assertTrue(BookmarksTest.texts(popup.get().getWindow().getDecorView(), new ArrayList<>()).contains("Yellow"));
        AppStart.tap(popup.get().findViewById(R.id.swatchButton));
        // Paused as Android would pause it while the chooser covers it, then resumed below once
        // the chooser is gone, after which its swatch shows Pink.
        popup.pause();
        ActivityController<OTFragmentPopup> chooser = Robolectric.buildActivity(OTFragmentPopup.class,
                shadowOf(popup.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        ListView highlighters = chooser.get().findViewById(android.R.id.list);
        // getChildAt counts only rendered rows, so adapter position 1 is shifted by the first
        // visible position; with first visible 0 this taps child 1.
        AppStart.tap(highlighters.getChildAt(1 - highlighters.getFirstVisiblePosition()));
        chooser.pause().stop().destroy();
        popup.resume();
        AppStart.settle();
        assertTrue(BookmarksTest.texts(popup.get().getWindow().getDecorView(), new ArrayList<>()).contains("Pink"));
        popup.pause().stop().destroy();
        // The highlight has moved: Yellow lists nothing and Pink lists the verse.
        assertEquals(List.of(), highlights(main, "Yellow"));
        assertEquals(List.of("Genesis 1:2 ()"), highlights(main, "Pink"));

        // removed from the highlight's editor menu, after the confirmation
        popup = action(main, "[" + ids.get(0) + "]", main.getString(R.string.edit));
        // The editor's menu is a popup list; its Delete row is found by text, then the confirm
        // dialog's positive button is tapped.
        AppStart.tap(popup.get().findViewById(R.id.menu_icon));
        BookmarksTest.tapPopupRow(main.getString(R.string.delete));
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        popup.pause().stop().destroy();
        AppStart.settle();
        // Checked both in storage and in the drawer's Pink list.
        assertEquals(List.of(), DrawerDataLoader.Companion.loadAnnotationIdsFromCategory(-1L, 16L, -1L, 0, false));
        assertEquals(List.of(), highlights(main, "Pink"));

        // highlighted again, then the highlighters offer Delete for the highlighted verse, and it removes it
        popup = action(main, "[]", main.getString(R.string.highlight));
        grid = popup.get().findViewById(R.id.grid);
        AppStart.tap(grid.getChildAt(0));
        popup.pause().stop().destroy();
        assertEquals(List.of("Genesis 1:2 ()"), highlights(main, "Yellow"));
        // a moment later, as a user comes back: ids begin with the second they are made in
        // (LongValue.newId), so the highlight comes before the popup's provisional one
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            // Sleeps in 10 ms steps, so the wait is at most about one second.
            Thread.sleep(10);
        }
        popup = action(main, "[]", main.getString(R.string.highlight));
        grid = popup.get().findViewById(R.id.grid);
        // The Delete cell is second to last and the New cell last (used below); with 7 cells,
        // Delete is index 5.
        int delete = grid.getCount() - 2;
        // Shifted by the first visible position for the same reason as the chooser row above.
        View cell = grid.getChildAt(delete - grid.getFirstVisiblePosition());
        assertTrue(BookmarksTest.texts(cell, new ArrayList<>()).contains(main.getString(R.string.delete)));
        AppStart.tap(cell);
        popup.pause().stop().destroy();
        AppStart.settle();
        assertEquals(List.of(), DrawerDataLoader.Companion.loadAnnotationIdsFromCategory(-1L, 16L, -1L, 0, false));

        // a new highlighter from the highlights screen's New row: named, an underline, saved
        BookmarksTest.drawerList(main, 3, screen -> {
            ListView styles = screen.findViewById(android.R.id.list);
            // The highlights screen's New row is second to last; its index is shifted by the first
            // visible position before the tap.
            int newRow = styles.getAdapter().getCount() - 2;
            AppStart.tap(styles.getChildAt(newRow - styles.getFirstVisiblePosition()));
            // The New row starts the highlighter editor as its own activity, built here from the
            // screen's recorded intent.
            ActivityController<OTFragmentActivity> editor = Robolectric.buildActivity(OTFragmentActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup();
            AppStart.settle();
            ((EditText) editor.get().findViewById(R.id.highlighter_name)).setText("Underline");
            AppStart.tap(editor.get().findViewById(R.id.type_underline));
            AppStart.tap(editor.get().findViewById(R.id.highlight_save_btn));
            editor.pause().stop().destroy();
        });
        // The saved highlighter is read back under id 5 to check its name and the highlight type
        // that the underline choice stores.
        Pen underline = AppData.getInstance().getColorStyles().getAt(5L);
        assertEquals("Underline", underline.getStringAtColumnNamed("name").toString());
        assertEquals(2L, underline.getHighlightType());

        // on a highlighted verse, the highlighters' New cell opens the highlighter editor and keeps the highlight
        popup = action(main, "[]", main.getString(R.string.highlight));
        // Highlights the verse again in the first highlighter, so the next grid opens on a
        // highlighted verse.
        AppStart.tap(popup.get().<GridView>findViewById(R.id.grid).getChildAt(0));
        popup.pause().stop().destroy();
        popup = action(main, "[]", main.getString(R.string.highlight));
        grid = popup.get().findViewById(R.id.grid);
        // The last cell is New.
        int newCell = grid.getCount() - 1;
        AppStart.tap(grid.getChildAt(newCell - grid.getFirstVisiblePosition()));
        Intent editor = shadowOf(popup.get()).getNextStartedActivity();
        // If nothing was started, null is compared instead of throwing, so the failure reads as a
        // plain mismatch.
        assertEquals(HighlighterEditFragment.class.getName(), editor == null ? null : editor.getStringExtra("fragmentClassName"));
        popup.pause().stop().destroy();
        AppStart.settle();
        // Opening the highlighter editor must leave the Yellow highlight in place.
        assertEquals(List.of("Genesis 1:2 ()"), highlights(main, "Yellow"));
    }

    /** The drawer's highlights, after the row's screen shows those of one highlighter. */
    private static List<String> highlights(QuabeVioMainActivity main, String highlighter) {
        return BookmarksTest.drawerTitles(BookmarksTest.drawerList(main, 3, screen -> {
            ListView highlighters = screen.findViewById(android.R.id.list);
            NotesTest.click(highlighters, highlighter);
        }));
    }

    /** Selects Genesis 1:2 on the page (its highlights given) and picks one of the selection's actions. */
    static ActivityController<OTFragmentPopup> action(QuabeVioMainActivity main, String highlightIds, String label) {
        // The message gives a selection inside Genesis 1:2 (block 1, words 14 to 23), its screen
        // rectangle, its text and the given highlight ids: "[]" for a fresh selection, or "[id]"
        // to select an existing highlight.
        AppStart.page(1, "WEB_TEXT_VIEW_SELECTION_INFO", "{\"range\":{\"start\":" + BookmarksTest.place(1, 14, "1,1,2")
                + ",\"end\":" + BookmarksTest.place(1, 23, "1,1,2") + "},\"clientPosition\":{\"left\":10,\"top\":40,\"width\":200,\"height\":20},"
                + "\"selectedText\":\"Its light fell on the river and the reeds.\",\"isVerseSelection\":false,\"highlightIds\":" + highlightIds + ",\"parsings\":[]}");
        AppStart.settle();
        // The selection's actions appear in the latest popup window; the action is tapped by its
        // label.
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NotesTest.click(actions.getContentView(), label);
        AppStart.settle();
        // The action only records an intent on the main activity; building from that intent runs
        // the popup through setup.
        ActivityController<OTFragmentPopup> popup = Robolectric.buildActivity(OTFragmentPopup.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        return popup;
    }
}
