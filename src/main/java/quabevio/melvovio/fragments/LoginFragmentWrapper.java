/*
 * Holds an empty layout and opens the login screen each time it resumes; back removes it from its
 * container.
 */
package quabevio.melvovio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.util.NavUtils;

public class LoginFragmentWrapper extends OTFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new RelativeLayout(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        NavUtils.showLogin(getActivity());
    }

    @Override
    public void onBackPressed() {getContainer().pop(this);}

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }
}
