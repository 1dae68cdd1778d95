/*
 * Settings screen for window sync: a switch turns the option on or off, and a three-choice radio
 * group, shown only while the switch is on, picks which window leads. The current values are read
 * from SettingsManager when the view is built. Every change is written both to SettingsManager and
 * to the app's default SharedPreferences. onCreate must run before any listener fires, because
 * both setters use the preferences handle it creates. The toolbar carries a back button that pops
 * this fragment off its container.
 */
package quabevio.melvovio.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import unnamed.SettingsManager;

public class WindowSyncFragment extends OTFragment {

    private SwitchCompat mSwitch;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioBoth;
    private RadioButton mRadioMain;
    private RadioButton mRadioSplit;
    private SharedPreferences mPrefs;

    public WindowSyncFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the whole fragment lifetime so the setters can mirror each value into the
        // default preferences file.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_window_sync_settings, container, false);

        mSwitch = (SwitchCompat) mRootView.findViewById(R.id.sync_switch);
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.radio_group);
        mRadioBoth = (RadioButton) mRootView.findViewById(R.id.both_lead);
        mRadioMain = (RadioButton) mRootView.findViewById(R.id.main_lead);
        mRadioSplit = (RadioButton) mRootView.findViewById(R.id.split_lead);
        // Resolves the theme's check icon to a resource id and puts it at the end side of each
        // radio button, so all three buttons show the same themed marker.
        TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.otCheckRadioIcon, tv, true);
        mRadioBoth.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, tv.resourceId, 0);
        mRadioMain.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, tv.resourceId, 0);
        mRadioSplit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, tv.resourceId, 0);

        // The switch state is set before its listener is attached, so this initial value is not
        // written back to storage.
        boolean checked = getWindowSync();
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setWindowSync(isChecked);
                int visibility = isChecked ? View.VISIBLE : View.GONE;
                mRadioGroup.setVisibility(visibility);
            }
        });
        // Matches the radio group's visibility to the stored switch state; afterwards the listener
        // keeps it in step with each toggle.
        mRadioGroup.setVisibility(checked ? View.VISIBLE : View.GONE);

        long windowLead = getWindowLead();
        // Values 0, 1 and 2 map to the both, main and split buttons; any other stored value leaves
        // no button checked.
        if (windowLead == 0) {
            mRadioBoth.setChecked(true);
        } else if (windowLead == 1) {
            mRadioMain.setChecked(true);
        } else if (windowLead == 2) {
            mRadioSplit.setChecked(true);
        }
        // Attached after the initial check so that restoring the stored choice does not call
        // setWindowLead again.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId) {
                    case R.id.both_lead:
                        setWindowLead(0);
                        break;
                    case R.id.main_lead:
                        setWindowLead(1);
                        break;
                    case R.id.split_lead:
                        setWindowLead(2);
                        break;
                }
            }
        });

        // Keeps a toolbar layout chosen before this point; it falls back to the generic toolbar
        // only when none was set.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        BaseTextView titleView = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        titleView.setText(R.string.setting_window_sync);
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        // The inflated content is returned inside an otFragmentViewWrapper built for this
        // fragment, not as the raw layout.
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(mRootView);
        return wrapper;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    public boolean getWindowSync() {
        // Returns false when nothing has been stored yet.
        return SettingsManager.getInstance().getBoolOrDefault(139, false);
    }

    public void setWindowSync(boolean isSync) {
        SettingsManager.getInstance().setBool(139, isSync, true);

        SharedPreferences.Editor editor = mPrefs.edit();
        // SharedPreferences.apply() queues the write to disk asynchronously and does not report
        // failure.
        editor.putBoolean(getString(R.string.window_sync), isSync);
        editor.apply();
    }


    public int getWindowLead() {
        // When nothing is stored the default is 1, so the main_lead button starts checked.
        return (int) SettingsManager.getInstance().getInt(157, 1);
    }

    public void setWindowLead(int windowLead) {
        SettingsManager.getInstance().setInt(157, windowLead, true);

        SharedPreferences.Editor editor = mPrefs.edit();
        // The preference is stored as a string, while SettingsManager holds an int; for example, a
        // lead of 2 is written as "2".
        editor.putString(getString(R.string.window_sync_behavior), String.valueOf(windowLead));
        editor.apply();
    }


}
