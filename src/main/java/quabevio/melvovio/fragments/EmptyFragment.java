/*
 * Blank placeholder fragment. Its content is a RelativeLayout filled with the color from setting
 * 402, placed inside an otFragmentViewWrapper, and the wrapper is returned as the fragment's root.
 * Each lifecycle method prints its location through Log2 only when logLife is true, then calls
 * super. logLife starts false and nothing here changes it, so by default these methods act like
 * the inherited ones. Back press and reset do nothing, and no toolbar is supplied.
 */
package quabevio.melvovio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.views.util.otFragmentViewWrapper;

import unnamed.Log2;
import unnamed.RgbColor;
import unnamed.SettingsManager;

public class EmptyFragment extends OTFragment {

    /**
     * Switch for lifecycle tracing in finalize and in each callback below.
     */
    private boolean logLife = false;

    public EmptyFragment() {
        view = null;
    }

    @Override
    protected void finalize() {
        // Prints a separator line when the object is finalized, marking its collection in the log.
        if (logLife) {
            Log2.getInstance().printMessage("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        }
    }

    public static String _ENGINEID = "EngineId";
    public static String _TYPEID = "TypeId";

    private View view;


    @Override
    public void onAttach(Activity a) {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onAttach(a);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (logLife) {
            Log2.getInstance().printLocation();
        }
        // A fresh layout is built on every call. The wrapper returned below holds it as the child
        // added here.
        view = new RelativeLayout(getActivity());
        // The background color comes from color setting 402, converted to ARGB.
        RgbColor rgbColor = SettingsManager.getInstance().getColor(402);
        view.setBackgroundColor(rgbColor.toArgb());
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        wrapper.addView(view);
        return wrapper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (logLife) {
            Log2.getInstance().printLocation();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onStart();
    }

    @Override
    public void onResume() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (logLife) {
            Log2.getInstance().printLocation();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        // No toolbar is supplied; this returns null.
        return null;
    }
}
