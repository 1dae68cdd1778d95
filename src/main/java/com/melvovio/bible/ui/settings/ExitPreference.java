/*
 * A dialog preference that confirms leaving: its custom OK button dismisses the dialog and starts
 * the main activity with CLEAR_TOP and a true boolean extra named by the first RestartPreference
 * styled attribute. onPrepareDialogBuilder removes the stock dialog buttons, so the layout's OK
 * and Cancel buttons, wired in onBindDialogView, drive the dialog. onCreateDialogView has to run
 * before onBindDialogView because it fills the button fields that the binding uses.
 */
package com.melvovio.bible.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;

public class ExitPreference extends DialogPreference {

    private EditText mEditText;
    /**
     * Name of the extra sent to the main activity; it is set only by the two-argument constructor,
     * so it stays null when the three-argument one is used.
     */
    private String mBundleExtra;
    private Button mVerify;
    LinearLayout root;
    private Button mOkButton;
    private Button mCancelButton;

    public ExitPreference(Context context) {
        this(context, null);

    }

    public ExitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.RestartPreference, 0, 0);
        // Index 0 is the first attribute in the RestartPreference styleable; it is read before
        // recycle, which releases the TypedArray.
        mBundleExtra = styledAttributes.getString(0);
        styledAttributes.recycle();
    }

    public ExitPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateDialogView() {
        // The inflater comes from the main activity held by ActivityManager, not from this
        // preference's context, so that activity must be available when the dialog opens.
        final LayoutInflater inflater = ActivityManager.Instance().GetAsQuabeVioMainActivity().getLayoutInflater();
        // Inflated without a parent, since the dialog attaches the view itself.
        final View layout = inflater.inflate(R.layout.preference_exit, null);
        mOkButton = (Button) layout.findViewById(R.id.btn_ok);
        mCancelButton = (Button) layout.findViewById(R.id.btn_cancel);
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    @Override
    public void onBindDialogView(View view) {

        // Dismissing first closes the dialog before the activity switch; the extra tells the main
        // activity the request came from here.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();

                Intent currentIntent = new Intent(getContext(), QuabeVioMainActivity.class);
                // With CLEAR_TOP, if the main activity is already in the task, the activities
                // above it, including settings, are finished.
                currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                currentIntent.putExtra(mBundleExtra, true);
                getContext().startActivity(currentIntent);

            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and starts nothing.
                getDialog().dismiss();
            }
        });

        super.onBindDialogView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // A positive result also relaunches the main activity, with the same flags and extra as
        // the OK button.
        if (positiveResult) {
            Intent currentIntent = new Intent(getContext(), QuabeVioMainActivity.class);
            currentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            currentIntent.putExtra(mBundleExtra, true);
            getContext().startActivity(currentIntent);

        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The title is a fixed English string rather than a localized resource.
        builder.setTitle("Exit");
        // Null text and listeners drop the builder's own buttons, leaving only the layout's OK and
        // Cancel.
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
        super.onPrepareDialogBuilder(builder);
    }
}
