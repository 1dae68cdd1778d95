/*
 * Supplies a list fragment base that plugs into fragment stacks. In onCreate it reads its window
 * id, title, toolbar layout and target container from the arguments and registers with two event
 * buses, which onDestroy unregisters. onShow and onResume post a ToolBarEvent carrying the
 * fragment's type and toolbar view, while onHide only clears the visibility flag. The host checks
 * combine the target container id with the runtime class of the activity, and getType and
 * applyReadingMode branch on them. Subclasses fill mRootView and the toolbar fields that onResume
 * then wires up.
 */
package quabevio.melvovio.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentDialog;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import unnamed.Log2;

/**
 * Base ListFragment that can be extended to make list fragments that work within fragment stacks.
 */
public abstract class OTListFragment extends ListFragment implements OTFragmentInterface {
    /**
     * Window id from the "WindowID" argument; stays -1 if the arguments cannot be read, and
     * onCreate turns 0 into 2.
     */
    protected int mTextEngineId = -1;
    private OTFragmentContainerInterface mContainer = null;
    protected boolean mVisible = true;
    protected View mRootView;
    protected otFragmentViewWrapper wrapper = null;
    protected boolean isRelatedContent = false;
    /**
     * Toolbar layout resource; 0 when the argument is absent.
     */
    protected int mToolbarID;
    protected View mToolbarView;
    protected View mToolbarBack, mToolbarOptions;
    protected String mTitle = null;
    /**
     * Target container id from the arguments; 0 when absent, which inCell treats as being in a
     * cell.
     */
    protected int mTarget;

    public View getToolBarOptionsView() {
        return mToolbarOptions;
    }

    protected void setParent(OTFragment mParent) {
        this.parent = mParent;
    }

    public OTFragment getParent() {
        return parent;
    }

    private OTFragment parent;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the container and wrapper references, leaves both buses joined in onCreate, then
        // posts the same OTFragmentOnCreateEvent that onCreate posts.
        mContainer = null;
        wrapper = null;
        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
    }

    @Override
    public void setContainer(OTFragmentContainerInterface c) {
        mContainer = c;
    }

    @Override
    public OTFragmentContainerInterface getContainer() {
        return mContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);

        Bundle args = getArguments();
        // Bundle getters give 0, false or null for missing keys, but a null bundle throws; that is
        // swallowed, so fields not yet assigned keep their initial values, e.g. mTextEngineId
        // stays -1.
        try {
            mTextEngineId = args.getInt("WindowID");
            isRelatedContent = args.getBoolean("rc");
            mTitle = args.getString("Title");
            mToolbarID = args.getInt("ToolbarID", 0);
            mTarget = args.getInt(FragmentTargetContainers.TargetKey);
        } catch (Throwable e) {

        }

        // A WindowID of 0, which includes an absent key, becomes 2, the value onResume checks
        // before hiding the back control.
        if (mTextEngineId == 0) {
            mTextEngineId = 2;
        }
        UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
    }

    @Override
    public void onShow() {
        // Marks the fragment visible and re-announces the toolbar with the current type, e.g. 3
        // inside a popup.
        mVisible = true;
        ToolBarEvent event = new ToolBarEvent(this, getType(), mToolbarView);
        UXEventBus.getDefault().post(event);
    }

    @Override
    public void onHide() {
        mVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The background is resolved from the theme on every resume, so a theme change since the
        // last resume is picked up.
        applyReadingMode();

        if (mToolbarView != null) {
            // A toolbar click only acts inside a split container, where it posts a
            // TextEngineClickEvent with this fragment's window id.
            mToolbarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (inSplit()) {
                        UXEventBus.getDefault().post(new TextEngineClickEvent(mTextEngineId));
                    }
                }
            });

            // Hides the back control when the window id is 2 and the container reports exactly one
            // element; the null checks skip this when there is no back view or no container yet.
            if (mTextEngineId == 2 && mToolbarBack != null && getContainer() != null && getContainer().numberElements() == 1) {
                mToolbarBack.setVisibility(View.GONE);
            }
        }
        // Posted even when mToolbarView is null, so the event can carry a null view.
        ToolBarEvent event = new ToolBarEvent(this, getType(), mToolbarView);
        UXEventBus.getDefault().post(event);
    }

    @Override
    public int getType() {
        // Popup is tested before activity: a popup host gives 3, an OTFragmentActivity gives 4,
        // and every other host, main and split containers included, gives 2.
        if (inPopup()) {
            return 3;
        } else if (inActivity()) {
            return 4;
        }

        return 2;
    }

    @Override
    public boolean getStackVisibility() {
        return mVisible;
    }

    /**
     * Only logs the event's text; the background itself is set by applyReadingMode.
     */
    public void onEvent(ReadingModeEvent event) {
        Log2.getInstance().printMessage(event.toString());
    }

    @Override
    public otFragmentViewWrapper getViewWrapper() {
        return wrapper;
    }

    protected void applyReadingMode() {
        // Only split containers and OTFragmentActivity hosts get the background: resolveAttribute
        // with resolveRefs true yields the resource id behind the theme's
        // otPopupContentBackground, which is set on the root view.
        if (mRootView != null && (inSplit() || inActivity())) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.otPopupContentBackground, typedValue, true);
            mRootView.setBackgroundResource(typedValue.resourceId);
        }
    }

    @Override
    public int getTargetContainer() {
        return mTarget;
    }

    @Override
    public boolean inMain() {
        FragmentActivity a = getActivity();
        // Both the target id and the activity class must match; the same target inside another
        // activity does not count as main.
        return mTarget == R.id.main_window_fragment_container && a instanceof QuabeVioMainActivity;
    }

    @Override
    public boolean inSplit() {
        FragmentActivity a = getActivity();
        // Any of five holder container ids counts as split, but only inside QuabeVioMainActivity.
        return (mTarget == R.id.split_window_fragment_container || mTarget == R.id.resourceguide_holder_fragment_container || mTarget == R.id.parrellel_holder_fragment_container || mTarget == R.id.notes_holder_fragment_container || mTarget == R.id.lookup_holder_fragment_container) && a instanceof QuabeVioMainActivity;
    }

    @Override
    public boolean inActivity() {
        FragmentActivity a = getActivity();
        return a instanceof OTFragmentActivity;
    }

    @Override
    public boolean inDialog() {
        FragmentActivity a = getActivity();
        // Either of two activity classes counts as a dialog.
        return a instanceof OTFragmentDialog || a instanceof DialogActivity;
    }

    @Override
    public boolean inPopup() {
        FragmentActivity a = getActivity();
        return a instanceof OTFragmentPopup;
    }

    public boolean inBurgerMenu() {
        FragmentActivity a = getActivity();
        return a instanceof OTFragmentBurgerMenu;
    }

    @Override
    public boolean inCell() {
        // True whenever no target was supplied, since getInt returns 0 for a missing key, whatever
        // the activity.
        return mTarget == 0;
    }

    @Override
    public void configurationChanged(Configuration newConfig) {

    }

    @Override
    public Rect getMeasuredSize() {
        // Always null, so callers must cope with no measured size.
        return null;
    }

    @Override
    public String getTitle() {
        // Returns an empty string even when a Title argument has set mTitle.
        return "";
    }

}
