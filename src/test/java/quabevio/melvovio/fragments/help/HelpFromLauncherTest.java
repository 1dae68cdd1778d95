/*
 * Walks the help section opened from the main screen's drawer, with each screen run under
 * Robolectric. Picasso's provider is installed and a chooser resolve is registered so that mail
 * intents have an activity to answer them. The test taps the drawer's Help row, builds the
 * NavActivity from the recorded intent and checks its four rows. It then visits About and Legal,
 * sends mail from Diagnostics, and sends the support form twice. The helpers read the nav host's
 * current fragment, click list rows by adapter position, go back through the dispatcher, and take
 * the send intent wrapped in the recorded chooser.
 */
package quabevio.melvovio.fragments.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.NavActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.AboutFragment;
import quabevio.melvovio.fragments.LegalFragment;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Help from the drawer: the help list, About and Legal, diagnostics, and the support form's e-mail. */
@RunWith(RobolectricTestRunner.class)
public class HelpFromLauncherTest {

    @Test
    public void helpListAboutLegalDiagnosticsAndSupportEmail() throws Exception {
        // Android installs the manifest's content providers as the process starts (Picasso's among them)
        Robolectric.setupContentProvider(PicassoProvider.class, "quabevio.melvovio.com.squareup.picasso");
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        // a mail app is installed: the chooser has an activity to answer it
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        // Without a resolve for ACTION_CHOOSER, the package manager would find no activity for the
        // chooser intent.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);

        // the drawer's Help row opens the help list
        AppStart.openDrawer(main); // by the toolbar's menu button
        RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        // Scrolls to the last row so that rows near the end are laid out; the loop searches only
        // laid-out children.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppStart.settle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title_view);
            if (title != null && main.getString(R.string.help).equals(title.getText().toString())) {
                // Taps the row's root view and stops at the first title that matches help.
                AppStart.tap(rows.getChildAt(i).findViewById(R.id.root_view));
                break;
            }
        }
        NavActivity nav = Robolectric.buildActivity(NavActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        assertEquals(List.of("Online help", "Email support", "About this Bible app", "Diagnostics"), labels(nav));

        // About, and Legal from it
        clickRow(nav, 2);
        assertTrue(shown(nav) instanceof AboutFragment);
        assertFalse(text(nav, R.id.branded_copy1).isEmpty());
        View legal = nav.findViewById(R.id.button_legal);
        legal.requestRectangleOnScreen(new Rect(0, 0, legal.getWidth(), legal.getHeight()), true); // scrolled to, as a user's swipe would
        AppStart.tap(legal);
        assertTrue(shown(nav) instanceof LegalFragment);
        assertFalse(text(nav, R.id.branded_copy1).isEmpty());
        // The first back leaves Legal for About, the second leaves About for the help list.
        back(nav);
        back(nav);

        // diagnostics: e-mail the diagnostic info, the dialog's Continue hands the mail on
        clickRow(nav, 3);
        assertTrue(shown(nav) instanceof DiagnosticsFragment);
        // Row 0 of the diagnostics list starts the e-mail, and Continue is the dialog's positive
        // button.
        clickRow(nav, 0);
        AppStart.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        Intent mail = sentMail(nav);
        assertEquals(nav.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.hasExtra(Intent.EXTRA_STREAM));
        back(nav);

        // the support form with the second field empty: the code checks no field, so it sends
        clickRow(nav, 1);
        assertTrue(shown(nav) instanceof RequestHelpFragment);
        ((EditText) nav.findViewById(R.id.help_input_1)).setText("The app will not open my notes");
        ((EditText) nav.findViewById(R.id.help_input_3)).setText("Pixel 7");
        AppStart.tap(nav.findViewById(R.id.send_button));
        mail = sentMail(nav);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("The app will not open my notes"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Pixel 7"));
        // Sending returns the navigation to the help list fragment.
        assertTrue(shown(nav) instanceof HelpFragment);

        // filled: each answer goes into the mail
        clickRow(nav, 1);
        ((EditText) nav.findViewById(R.id.help_input_1)).setText("Search finds nothing");
        ((EditText) nav.findViewById(R.id.help_input_2)).setText("Since the update");
        ((EditText) nav.findViewById(R.id.help_input_3)).setText("Pixel 8");
        AppStart.tap(nav.findViewById(R.id.send_button));
        mail = sentMail(nav);
        assertEquals("message/rfc822", mail.getType());
        // with the app's version from its package
        for (String answer : List.of("Search finds nothing", "Since the update", "Pixel 8", "App version:\n\t7.9.6\n")) {
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(answer));
        }
    }

    /** The mail the program handed on through the chooser. */
    private static Intent sentMail(Activity activity) {
        // runUntil's result is not checked, so a missing start shows up only on the lines that
        // follow.
        AppStart.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 20);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail is the intent carried in the chooser's EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        AppStart.settle();
        return mail;
    }

    /**
     * Builds each row from the adapter, so every row is read, whether laid out or not.
     */
    private static List<String> labels(Activity activity) {
        ListView list = activity.findViewById(R.id.help_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_label)).getText().toString());
        }
        return labels;
    }

    /**
     * setSelection brings the position on screen, and the child index is the position minus the
     * first visible one.
     */
    private static void clickRow(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.help_list);
        list.setSelection(position);
        AppStart.settle();
        AppStart.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /**
     * The shown screen is the primary navigation fragment in the nav host's child manager.
     */
    private static Fragment shown(NavActivity nav) {
        NavHostFragment host = (NavHostFragment) nav.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * The id is looked up in the current fragment's view, so the same id gives About's text and
     * then Legal's.
     */
    private static String text(NavActivity nav, int id) {
        return ((TextView) shown(nav).getView().findViewById(id)).getText().toString();
    }

    private static void back(NavActivity nav) {
        // Back goes through the dispatcher so that navigation handles it, then pending work
        // settles.
        nav.getOnBackPressedDispatcher().onBackPressed();
        AppStart.settle();
    }
}
