package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Going to a reference from the toolbar's verse chooser: Exodus, chapter 1, verse 1 opens in window 1 and the chooser closes. */
@RunWith(RobolectricTestRunner.class)
public class GoToReferenceTest {

    @Test
    public void choosesExodusOneOneInWindowOne() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));

        AppStart.tap(main.findViewById(R.id.verse_chooser));
        Intent intent = shadowOf(main).getNextStartedActivity();
        OTFragmentActivity chooser = Robolectric.buildActivity(OTFragmentActivity.class, intent).setup().get();
        AppStart.settle();
        assertEquals(View.GONE, chooser.findViewById(R.id.search_view).getVisibility());
        tap(chooser, "Exo");
        tap(chooser, "1");
        // the engine's move is caught as it goes to the page: scripts the page gets after it replace the last one
        tap(chooser, "1", () -> AppStart.lastScript(1).contains("beginChangeLocation("));
        String call = AppStart.lastScript(1);
        assertTrue(call, call.contains("beginChangeLocation(") && call.contains("\"book\":2,\"chapter\":1,\"verse\":1"));
        assertTrue("the chooser stays open after the pick", chooser.isFinishing());
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')));
        assertTrue(AppStart.runUntil(() -> AppStart.lastScript(1).contains("The river carried the light to the sea."), 20));
    }

    /** Taps the chooser's row (or cell) that shows the text. */
    static void tap(OTFragmentActivity chooser, String text) {
        tap(chooser, text, () -> false);
    }

    static void tap(OTFragmentActivity chooser, String text, java.util.function.BooleanSupplier until) {
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        StringBuilder seen = new StringBuilder();
        // row by row, as a swipe brings each on screen
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            AppStart.settle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView title = holder == null ? null : holder.itemView.findViewById(R.id.title);
            seen.append(title == null ? "-" : title.getText()).append('|');
            if (title != null && text.contentEquals(title.getText())) {
                AppStart.tap(holder.itemView, until);
                return;
            }
        }
        throw new AssertionError(text + " not in " + seen);
    }
}
