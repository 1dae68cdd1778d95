package quabevio.melvovio.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
                tap(holder.itemView, until);
                return;
            }
        }
        throw new AssertionError(text + " not in " + seen);
    }

    /**
     * A finger's tap as AppStart.tap sends it (a down and an up through the view's window at its
     * centre), the program then run until the condition holds: the move the tap starts is caught
     * as it goes to the page, before what the page gets after it.
     */
    static void tap(View view, java.util.function.BooleanSupplier until) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no finger can reach " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        View root = view.getRootView();
        int[] at = new int[2], origin = new int[2];
        view.getLocationOnScreen(at);
        root.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f, y = at[1] - origin[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        AppStart.runUntil(until, 20);
    }
}
