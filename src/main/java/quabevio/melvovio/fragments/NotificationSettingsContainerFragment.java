/*
 * Hosts the platform NotificationSettingsFragment inside its own container view and supplies a
 * toolbar for it. onCreateView adds the settings fragment and inflates a toolbar whose back button
 * pops this fragment from its container, and onDestroyView removes the settings fragment again.
 */
package quabevio.melvovio.fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;

import com.melvovio.bible.ui.settings.NotificationSettingsFragment;

/**
 * The container fragment for notification settings, so we can show the toolbar
 */

public class NotificationSettingsContainerFragment extends OTFragment {

    /**
     * Kept so onDestroyView removes the same instance; null once it has been removed.
     */
    private NotificationSettingsFragment mSettingsFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_notification_settings_container, container, false);

        // Add the settings fragment
        NotificationSettingsFragment settingsFragment = new NotificationSettingsFragment();
        // Goes through the activity's platform FragmentManager into R.id.container of the view
        // just inflated; onDestroyView removes it with that view.
        final FragmentManager fm = getActivity().getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.container, settingsFragment);
        ft.commit();
        mSettingsFragment = settingsFragment;

        // Uses the toolbar layout from the arguments (read in OTFragment.onCreate) and falls back
        // to the generic layout when it is 0, the default for a missing key.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        // Inflated without a parent; OTFragment.onResume posts this view in a ToolBarEvent instead
        // of adding it here.
        mToolbarView = inflater.inflate(mToolbarID, null);

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        title.setText(getString(R.string.message_settings));

        if (inActivity()) {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title is 16 sp when hosted in an
            // OTFragmentActivity.
            title.setTextSize(2, 16);
            title.setFamilyAndStyle("SourceSansPro", "regular");
        }

        return containerView;
    }

    @Override
    public void onDestroyView() {
        if (mSettingsFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity has
            // saved its state, where commit would throw.
            getActivity().getFragmentManager().beginTransaction().remove(mSettingsFragment).commitAllowingStateLoss();
            mSettingsFragment = null;
        }
        super.onDestroyView();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        getContainer().pop(this);
    }

    @Override
    public void reset() {
        // nothing to do
    }
}
