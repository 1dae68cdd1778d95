package quabevio.melvovio.annotations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Tags made from a note's editor (an empty name refused), the note listed by tag, a tag deleted. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    @Test
    public void tagANote() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        BookmarksTest.read(BookmarksTest.place(1, 4, "1,1,1"));
        ActivityController<OTFragmentActivity> note = NotesTest.newNote(main);

        // the note's tags screen, where two tags are made; OK on an empty name does nothing
        AppStart.tap(note.get().findViewById(R.id.btn_add_tag));
        note.pause();
        ActivityController<OTFragmentActivity> tags = next(note);
        ActivityController<OTFragmentActivity> named = newTag(tags, "");
        assertFalse(named.get().isFinishing());
        named.pause().stop().destroy();
        tags.resume();
        newTag(tags, "Rivers").pause().stop().destroy();
        tags.resume();
        newTag(tags, "Evening").pause().stop().destroy();
        tags.resume();
        AppStart.settle();
        assertTrue(BookmarksTest.texts(tags.get().getWindow().getDecorView(), new ArrayList<>()).containsAll(List.of("Evening", "Rivers")));
        tags.pause().stop().destroy();
        note.resume();
        AppStart.settle();
        // both new tags applied to the note
        assertEquals(Set.of("Rivers", "Evening"), new HashSet<>(BookmarksTest.texts(note.get().findViewById(R.id.tag_layout), new ArrayList<>())));
        note.pause().stop().destroy();
        AppStart.settle();

        // the drawer's tags row: its screen lists the tags, Rivers lists the note
        assertEquals(List.of("Genesis 1:2 ()"), BookmarksTest.drawerTitles(BookmarksTest.drawerList(main, 5, screen -> {
            ListView list = screen.findViewById(android.R.id.list);
            assertEquals(List.of("Evening", "Rivers"), BookmarksTest.texts(list, new ArrayList<>()));
            click(list, "Rivers", false);
        })));
        // a tag deleted from the tags screen's long-press menu, after the confirmation
        BookmarksTest.drawerList(main, 5, screen -> {
            ListView list = screen.findViewById(android.R.id.list);
            click(list, "Evening", true);
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            BookmarksTest.tapPopupRow(menu.getMenu().findItem(R.id.delete).getTitle());
            AppStart.tap(((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("deleteTagDialog"))
                    .getDialog().findViewById(android.R.id.button1));
            assertEquals(List.of("Rivers"), BookmarksTest.texts(list, new ArrayList<>()));
        });
    }

    private static ActivityController<OTFragmentActivity> next(ActivityController<OTFragmentActivity> from) {
        ActivityController<OTFragmentActivity> screen = Robolectric.buildActivity(OTFragmentActivity.class,
                shadowOf(from.get()).getNextStartedActivity()).setup();
        AppStart.settle();
        return screen;
    }

    /** The tags screen's add button, a name typed and OK. */
    private static ActivityController<OTFragmentActivity> newTag(ActivityController<OTFragmentActivity> tags, String name) {
        AppStart.tap(tags.get().findViewById(R.id.add_tag));
        tags.pause();
        ActivityController<OTFragmentActivity> named = next(tags);
        ((EditText) named.get().findViewById(R.id.tag_title)).setText(name);
        AppStart.tap(named.get().findViewById(R.id.create_tag_ok));
        return named;
    }

    private static void click(ListView list, String label, boolean longPress) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (BookmarksTest.texts(row, new ArrayList<>()).contains(label)) {
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, row, i, i);
                } else {
                    AppStart.tap(row);
                }
            }
        }
    }
}
