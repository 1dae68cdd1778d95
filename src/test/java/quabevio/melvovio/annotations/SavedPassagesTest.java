package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** A passage saved from the selection's actions, listed under the drawer's saved passages row; a category added there, the passage deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedPassagesTest {

    @Test
    public void savedPassageCategoryAndDelete() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        BookmarksTest.read(BookmarksTest.place(1, 4, "1,1,1"));
        // the reader selects Genesis 1:2 and picks Save from the selection's actions
        AppStart.page(1, "WEB_TEXT_VIEW_SELECTION_INFO", "{\"range\":{\"start\":" + BookmarksTest.place(1, 14, "1,1,2")
                + ",\"end\":" + BookmarksTest.place(1, 23, "1,1,2") + "},\"clientPosition\":{\"left\":10,\"top\":40,\"width\":200,\"height\":20},"
                + "\"selectedText\":\"Its light fell on the river and the reeds.\",\"isVerseSelection\":false,\"highlightIds\":[],\"parsings\":[]}");
        AppStart.settle();
        PopupWindow actions = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        NotesTest.click(actions.getContentView(), "Save");
        AppStart.settle();
        ActivityController<OTFragmentActivity> editor = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        AppStart.tap(editor.get().findViewById(R.id.back));
        editor.pause().stop().destroy();
        AppStart.settle();

        // the drawer names its rows in plain words
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        assertEquals(List.of("Book Ribbons", "Saved Passages"), List.of(title(rows, 0), title(rows, 4)));
        // the saved passages screen: its empty categories row offers New category, which adds one
        assertEquals(List.of("New category", "Gen 1:2"), BookmarksTest.drawerTitles(BookmarksTest.drawerList(main, 4, screen -> {
            PopupMenu menu = longClick(screen, 1);
            assertEquals(main.getString(R.string.new_category), String.valueOf(menu.getMenu().findItem(R.id.add_category).getTitle()));
            BookmarksTest.tapPopupRow(menu.getMenu().findItem(R.id.add_category).getTitle());
        })));
        // the passage deleted from its menu, after the confirmation
        assertEquals(List.of("New category"), BookmarksTest.drawerTitles(BookmarksTest.drawerList(main, 4, screen -> {
            PopupMenu menu = longClick(screen, 3);
            BookmarksTest.tapPopupRow(menu.getMenu().findItem(R.id.delete).getTitle());
            AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        })));
    }

    private static String title(androidx.recyclerview.widget.RecyclerView rows, int row) {
        return ((android.widget.TextView) rows.getChildAt(row).findViewById(R.id.title_view)).getText().toString();
    }

    /** Long-presses a row of the list screen and gives the row's menu. */
    private static PopupMenu longClick(OTFragmentActivity screen, int position) {
        ListView list = screen.findViewById(android.R.id.list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        AppStart.settle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
