/*
 * Shows a dialog saying the account information looks invalid, offering to log in again or to
 * ignore it, with at most one such dialog open at a time. Either choice is logged to Flurry and
 * sets a flag that blocks further dialogs until setShouldIgnore(false) is called. The dialog
 * reference and the flag live in a singleton created on first use.
 */
package quabevio.melvovio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.LoginActivity;
import quabevio.melvovio.consent.flurry.FlurryDelegate;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationErrorManager {

    private static AuthenticationErrorManager mInstance;

    private AlertDialog mDialog;
    private boolean mShouldIgnore = false;

    /**
     * Created on the first call and reused after that.
     */
    public static AuthenticationErrorManager getInstance() {
        if (mInstance == null) {
            mInstance = new AuthenticationErrorManager();
        }

        return mInstance;
    }

    public void showDialog(final Context context) {
        // Skipped while ignoring is on, or while a dialog from an earlier call is still showing.
        if(!mShouldIgnore && (mDialog == null || !mDialog.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.your_account_information_appears_to_be_invalid));
            builder.setPositiveButton(R.string.account_login, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    logChoice(false);

                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("RESET_AUTH_SUPPRESS_SETTING", true);
                    context.startActivity(intent);

                    // After the login screen starts, later calls show no dialog until the flag is
                    // cleared again.
                    setShouldIgnore(true);
                }
            });
            builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    logChoice(true);

                    dialogInterface.dismiss();

                    setShouldIgnore(true);
                }
            });

            mDialog = builder.create();
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clears the reference only if it still points to this dialog, so dismissing
                    // an older dialog cannot drop a newer one.
                    if (mDialog == dialogInterface) {
                        mDialog = null;
                    }
                }
            });

            mDialog.show();
        }

    }

    public void setShouldIgnore(boolean shouldIgnore) {
        mShouldIgnore = shouldIgnore;
    }

    /**
     * The parameter means the user chose ignore: true logs ignore=1 and false logs ignore=0.
     */
    private void logChoice(boolean prompt) {
        String promptOnBadPasswordValue = prompt ? "1" : "0";

        Map<String, String> params = new HashMap<>();
        params.put("ignore", promptOnBadPasswordValue);
        FlurryDelegate.Companion.logEvent("Prompt on Bad Password", params);
    }
}
