package quabevio.melvovio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;

import unnamed.LibraryDocument;
import unnamed.SettingsManager;

/**
 * this class creates a displays dialog for vertical scrolling
 */
public class ForceVertDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public LibraryDocument doc;
    public Button mDontShowAgainButton;
    public Button mYesButton;
    public TextView mTextView;
    /**
     * Both this and SHOW use the package's default preferences file, so the opt-out written here
     * is the one SHOW reads.
     */
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
    //the dialog message, set before the dialog is shown
    private static String msg;

    /**
     * this method creates the dialog box
     * @param activity
     * @param doc
     */
    public static void SHOW(Activity activity, LibraryDocument doc){
        //run on the ui thread because this is accessing UI elements
        activity.runOnUiThread(() -> {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // isPhone is true when setting 145 is false or unset. In that case the dialog is never
            // shown.
            final boolean isPhone = !SettingsManager.getInstance().getBoolOrDefault(145, false);

            //check to see if dialog should be shown again
            if (prefs.getBoolean("show_force_vert_dialog"+doc.GetObjectId(), true) && !isPhone) {
                // msg is static, so every instance shows the text set by the latest SHOW call. It
                // must be set before show() triggers onCreate.
                msg = doc.getStringAtColumnNamed("title").value +
                        " only supports vertical scrolling!";
                Dialog confirm = new ForceVertDialog(activity, doc);
                confirm.show();
            }
        });
    }

    /**
     * The constructor
     * @param a - the running activty
     * @param doc - the document currently showing
     */
    public ForceVertDialog(Activity a, LibraryDocument doc) {
        super(a);
        this.activity = a;
        this.doc = doc;
    }

    /**
     * this is run when the dialog starts
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.force_vert_dialog);
        mYesButton = findViewById(R.id.btn_ok);
        mDontShowAgainButton = findViewById(R.id.btn_dont_show_again);
        mTextView = findViewById(R.id.txt_dialog_message);
        mYesButton.setOnClickListener(this);
        mDontShowAgainButton.setOnClickListener(this);
        mTextView.setText(msg);
    }


    //listener for the dialog buttons
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                dismiss();
                break;
            case R.id.btn_dont_show_again:
                // Writing false under this document's key stops future SHOW calls for it. apply()
                // saves in the background.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("show_force_vert_dialog" + doc.GetObjectId(), false);
                edit.apply();
                dismiss();
                break;
            default:
                break;
        }
        // This runs for every click. Dismissing an already dismissed dialog has no effect.
        dismiss();
    }

}
