/*
 * Declares what every fragment hosted in a fragment stack must provide: lifecycle hooks for
 * showing, hiding and back presses, the container that owns it, its title, toolbar and view
 * wrapper, and checks that report which kind of host it currently sits in.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import quabevio.melvovio.views.util.otFragmentViewWrapper;

/**
 * OTFragmentInterface
 * An interface to add common functionality for all OTFragments.
 */
public interface OTFragmentInterface {

    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    void onShow();
    void onHide();
    void onBackPressed();
    /**
     * Tells whether the fragment is currently marked as shown within its stack.
     */
    boolean getStackVisibility();
    int getType();
    void configurationChanged(Configuration newConfig);
    Rect getMeasuredSize();
    void reset();
    void setContainer(OTFragmentContainerInterface c);
    OTFragmentContainerInterface getContainer();
    String getTitle();
    otFragmentViewWrapper getViewWrapper();
    int getTargetContainer();
    boolean inMain();
    boolean inSplit();
    boolean inDialog();
    boolean inPopup();
    boolean inActivity();
    boolean inCell();
    RelativeLayout getOverrideToolBar();
}
