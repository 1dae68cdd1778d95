/*
 * Hosts the reader's main toolbar: it inflates the toolbar layout, wires the menu, verse-chooser,
 * lock and study-center controls, and shows or hides the bar by sliding its container vertically.
 * Whether the bar is shown lives in the static mToolbarVisible, which is shared by every instance
 * and saved to default SharedPreferences. The lock flag lives only in preferences under
 * "toolbar_lock". Events from UXEventBus, ReadingModeBus and core bridge notifications drive the
 * refresh methods. The bus and bridge registrations made in onCreate are undone in onDestroy, and
 * the view-touching handlers assume onCreateView has already bound the fields.
 */
package quabevio.melvovio.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.SplitOpenEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.ToolBarLockEvent;
import quabevio.melvovio.UXControl.events.ToolbarResizeEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent;
import quabevio.melvovio.UXControl.util.BottomBarControl;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.UXControl.util.StudyBarUIUtil;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.versechooser.EpubChooserFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;
import quabevio.melvovio.views.ExtendedToolbar;
import quabevio.melvovio.views.ExtendedToolbarLandscape;
import quabevio.melvovio.views.ExtendedToolbarPortrait;

import core.otReader.webTextView.otWebTextViewManager;

import unnamed.ComparableObject;
import unnamed.LibraryDocument;
import unnamed.RgbColor;
import unnamed.SettingsManager;

public class ToolbarFragment extends Fragment implements OTBridgeableObject
{
    /**
     * Static, so every ToolbarFragment instance and the static isToolbarVisible() read the same
     * flag; it is reloaded from preferences in onCreate and written back by persist().
     */
    public static boolean mToolbarVisible = true;

    /**
     * Created in registerForExtraCoreNotifications and set back to null on unregister, so
     * getCoreBridge returns null after onDestroy.
     */
    private OTBridgeObject mBridge;

    /**
     * Preference key for mToolbarVisible.
     */
    private static final String TOOLBAR_VISIBLE = "TOOLBAR_VISIBLE";
    //primary gray bar
    private View mPrimaryToolbar;
    private View mToolbarContainer;
    private ExtendedToolbar mToolbar;
    private RelativeLayout mToolbarLandscapeContainer;
    private ExtendedToolbarLandscape mToolbarLandscape;
    private ExtendedToolbarPortrait mToolbarPortrait;
    private ExtendedToolbarPortrait mToolbarPortraitLocked;
    private View mMenuIcon;
    private TextView mMenuBadge;
    private RelativeLayout mVerseChooser;
    private View mVerseChooserContainer;
    private TextView mVerseChooserTitle;
    private TextView mVerseChooserLabel;
    private View mStudyCenter;
    private TextView mStudyCenterText;
    private ImageView mStudyCenterIcon;
    private View mShadow;
    private ImageView mLockView;

    /**
     * Used to move bus events that touch views onto the main looper, whatever thread posted them.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UXEventBus.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);

        // Registration happens before any view exists, so notification handlers must tolerate
        // unbound views; updateToolbarColor checks mPrimaryToolbar for that reason.
        registerForExtraCoreNotifications();
        // Defaults to true, as the initializer: with nothing stored the toolbar shows.
        mToolbarVisible = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(TOOLBAR_VISIBLE, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup view = (ViewGroup)inflater.inflate(R.layout.fragment_main_toolbar, container, false);

        mPrimaryToolbar = view.findViewById(R.id.primary_toolbar);
        mToolbarContainer = view.findViewById(R.id.main_toolbar_container);
        mToolbarLandscapeContainer = (RelativeLayout)view.findViewById(R.id.primary_toolbar_landscape);
        mToolbarLandscape = (ExtendedToolbarLandscape)view.findViewById(R.id.toolbar_landscape);
        mMenuIcon = view.findViewById(R.id.menu_icon_container);
        mMenuBadge = (TextView)view.findViewById(R.id.menu_badge);

        mToolbarPortrait = (ExtendedToolbarPortrait)view.findViewById(R.id.primary_toolbar_portrait);
        mToolbarPortraitLocked = (ExtendedToolbarPortrait)view.findViewById(R.id.primary_toolbar_portrait_lock);
        // Starts as the plain portrait bar; updateToolbarVisibility in onResume replaces it with
        // whichever variant is actually shown.
        mToolbar = mToolbarPortrait;

        mVerseChooser = (RelativeLayout)view.findViewById(R.id.verse_chooser);
        mVerseChooserContainer = view.findViewById(R.id.verse_container);
        mVerseChooserTitle = (TextView)view.findViewById(R.id.verse_chooser_title);
        mVerseChooserLabel = (TextView)view.findViewById(R.id.verse_chooser_label);
        mLockView = (ImageView)view.findViewById(R.id.toolbar_lock);

        mShadow = view.findViewById(R.id.toolbar_shadow);

        mStudyCenter = view.findViewById(R.id.study_center);
        mStudyCenterText = (TextView)view.findViewById(R.id.study_center_text);
        mStudyCenterIcon = (ImageView)view.findViewById(R.id.study_center_icon);

        //listeners
        mMenuIcon.setOnClickListener(view1 -> {
            FlurryDelegate.Companion.logEvent("MainToolbar - Open Main Menu");
            UXEventBus.getDefault().post(new UXToggleDrawerEvent());
        });

        mVerseChooser.setOnClickListener(view1 -> {
            // Window 1 is the only window the chooser is opened for; with no document loaded
            // there, the tap does nothing.
            LibraryDocument doc = EPubWindowManager.Instance().getDocument(1L);
            if (doc == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("WindowID", 1);
            bundle.putLong("ProductId", doc.GetObjectId());

            /*
             * We launch this as a popup window on a large screen
             * or we pop this onto the current stack otherwise
             */
            double diag = UIUtils.getDiagInInches();
            // Diagonal threshold in inches: a 7-inch screen gets a popup anchored to the chooser,
            // while a 5.5-inch phone gets a full fragment activity. Each path also gets its own
            // target container ID.
            if (diag > 6.0d)
            {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                OTFragmentPopup.launch(getActivity(), EpubChooserFragment.class, bundle, mVerseChooser);
            }
            else
            {
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                OTFragmentActivity.launch(getActivity(), EpubChooserFragment.class, bundle);
            }


        });

        mLockView.setOnClickListener(view1 -> toggleToolbarLock());

        mStudyCenter.setOnClickListener(v -> {
            SplitWindowControl.getInstance().animateOpenSplitWindow();
            // Posts the dragger's open position together with the current orientation, so
            // listeners can lay out the split at the position it is animating to.
            UXDraggerPositionEvent res = new UXDraggerPositionEvent(DraggerPosition.getInstance().getOpenPosition(), ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration().orientation, 2, 0f, false);
            UXEventBus.getDefault().post(res);
            SplitOpenEvent splitEvent = new SplitOpenEvent();
            UXEventBus.getDefault().post(splitEvent);

            // Re-run after opening so the study-center button and lock icon reflect the split
            // state; when the split reports open, the button is hidden.
            updateStudyCenterState();
        });

        //initialize state of toolbar
        updateToolbarState();
        updateToolbarLock();
        updateToolbarColor();
        updateStudyCenterState();

        updateUI();
        return view;
    }

    /**
     * Does the same as a study-center tap for callers outside this fragment, then re-applies every
     * refresh that onCreateView runs at startup, so the toolbar matches the newly opened split.
     */
    public void outsideOpenSplitWindowToggle() {
        SplitWindowControl.getInstance().animateOpenSplitWindow();
        UXDraggerPositionEvent res = new UXDraggerPositionEvent(DraggerPosition.getInstance().getOpenPosition(), ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration().orientation, 2, 0f, false);
        UXEventBus.getDefault().post(res);
        SplitOpenEvent splitEvent = new SplitOpenEvent();
        UXEventBus.getDefault().post(splitEvent);

        updateStudyCenterState();
        updateToolbarState();
        updateToolbarLock();
        updateToolbarColor();
        updateStudyCenterState();

        updateUI();
    }

    @Override
    public void onDestroy()
    {
        UXEventBus.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        unregisterForExtraCoreNotifications();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Chosen on every resume because rotation and split state can change while the fragment is
        // paused.
        updateToolbarVisibility();
    }

    // handle toolbar resizes
    public void onEvent(ToolbarResizeEvent event)
    {
        int width = event.width;
        // Only the menu icon's width follows the event; invalidate asks for a redraw with the new
        // size.
        mMenuIcon.getLayoutParams().width = width;
        mMenuIcon.invalidate();
    }

    public void onEvent(TextEngineClickEvent event)
    {
        // Text taps toggle the bar only outside fullscreen, and only for click types 1, 2 and 7;
        // other types are ignored.
        if (!DraggerPosition.getInstance().isFullscreen())
        {
            int clickType = event.getType();
            if (clickType == 1 || clickType == 2 || clickType == 7)
            {
                toggleToolbarState();
            }
        }
    }

    public void onEvent(SetRibbonStateMain event)
    {
        // Posted to the main handler because setRibbonStateMain touches the current toolbar view.
        mMainHandler.post(() -> setRibbonStateMain(event.show));
    }

    public void onEvent(CloseToolbar event)
    {
        closeToolbar();
    }

    public void onEvent(CloseToolbarAndStudyBar event)
    {
        closeToolbarAndStudyBar();
    }

    /**
     * Closing the split may bring back the study-center button and change which toolbar variant
     * should show, so both are refreshed.
     */
    public void onEvent(CloseSplitEvent event)
    {
        updateStudyCenterState();
        updateToolbarVisibility();
    }

    public void onEvent(OpenSplitEvent event)
    {
        updateToolbarVisibility();
    }

    public void onEvent(UpdateVerseChooserText event)
    {
        mMainHandler.post(() -> mVerseChooserLabel.setText(event.text));
    }

    public void onEvent(ReadingModeEvent event) {
        // Re-resolves theme colors on the UI thread after a reading-mode change.
        getActivity().runOnUiThread(this::updateUI);
    }

    /**
     * Applies locked or normal theme styling to the verse chooser and study-center controls. Each
     * pair of attributes picks the lock variant when the toolbar is locked. The single TypedValue
     * is reused: data is read for colors and resourceId for backgrounds and drawables, so every
     * resolve must come right before its use.
     */
    private void updateUI() {
        TypedValue typedValue = new TypedValue();

        int toolbarLockBackground = isToolbarLocked(getContext()) ? R.attr.otToolbarLockBackground : R.attr.otVerseChooserBackground;
        getActivity().getTheme().resolveAttribute(toolbarLockBackground, typedValue, true);
        mVerseChooser.setBackgroundColor(typedValue.data);

        int chooserBackground = isToolbarLocked(getContext()) ? R.attr.otToolbarLockLabelBackground : R.attr.otVerseChooserLabelBackground;
        getActivity().getTheme().resolveAttribute(chooserBackground, typedValue, true);
        mVerseChooserLabel.setBackgroundResource(typedValue.resourceId);

        int chooserTitleColor = isToolbarLocked(getContext()) ? R.attr.otToolbarLockForeground : R.attr.otVerseChooserForeground;
        getActivity().getTheme().resolveAttribute(chooserTitleColor, typedValue, true);
        mVerseChooserTitle.setTextColor(typedValue.data);
        // The study-center label shares the title color so the two stay matched in both lock
        // states.
        mStudyCenterText.setTextColor(typedValue.data);

        int chooserTextColor = isToolbarLocked(getContext()) ? R.attr.otToolbarLockLabelForeground : R.attr.otVerseChooserLabelForeground;
        getActivity().getTheme().resolveAttribute(chooserTextColor, typedValue, true);
        mVerseChooserLabel.setTextColor(typedValue.data);

        int studyAttr = isToolbarLocked(getContext()) ? R.attr.otStudyButtonLeftLocked : R.attr.otStudyButtonLeft;
        getActivity().getTheme().resolveAttribute(studyAttr, typedValue, true);
        mStudyCenterIcon.setImageResource(typedValue.resourceId);

        // Also refreshes the lock icon and shadow, which depend on the same preference.
        updateToolbarLock();
    }

    /**
     * Subscribes to core settings and theme notifications so the toolbar background can be
     * recolored; see HandleNotification.
     */
    private void registerForExtraCoreNotifications()
    {
        mBridge = new OTBridgeObject(this);
        mBridge.RegisterForNotification("SettingsChangeEvent");
        mBridge.RegisterForNotification("ThemeChanged");
    }

    private void unregisterForExtraCoreNotifications()
    {
        if (mBridge != null)
        {
            mBridge.UnregisterForNotification("SettingsChangeEvent");
            mBridge.UnregisterForNotification("ThemeChanged");
            mBridge = null;
        }
    }

    @Override
    public OTBridgeObject getCoreBridge()
    {
        return mBridge;
    }

    @Override
    public void HandleNotification(ComparableObject notificationSender, String notification, ComparableObject extraInfo)
    {
        // Notifications can arrive while the fragment is detached; without an activity there is no
        // UI thread to post to.
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {
            if (notification.compareTo("SettingsChangeEvent") == 0 ||
                    notification.compareTo("ThemeChanged") == 0)
            {
                // Either notification only recolors the primary bar; lock styling is not refreshed
                // here.
                updateToolbarColor();
            }
        });
    }

    public void updateToolbarColor()
    {
        // Color slot 402 from the settings manager; when it has no value, the current background
        // is kept.
        RgbColor c = SettingsManager.getInstance().getColor(402);
        if (c == null)
            return;

        // Guards against notifications that arrive before onCreateView has bound the view.
        if (mPrimaryToolbar == null)
            return;

        mPrimaryToolbar.setBackgroundColor(c.toArgb());
    }

    /**
     * Picks one of three toolbar variants and records it in mToolbar, which getCurrentToolbar,
     * getExtendedToolbar, getViewForToolBarItem and the ribbon toggle all use. Tablets always get
     * the landscape bar. Phones get the plain portrait bar unless they are in landscape with the
     * split closed, in which case they get the locked portrait variant.
     */
    public void updateToolbarVisibility()
    {
        if (UIUtils.isTablet())
        {
            mToolbarLandscapeContainer.setVisibility(View.VISIBLE);
            mToolbarPortrait.setVisibility(View.GONE);
            mToolbarPortraitLocked.setVisibility(View.GONE);
            mToolbar = mToolbarLandscape;
            return;
        }

        //no need to do this if we're already in portrait
        if (SplitWindowControl.getInstance().isOpen() ||
                getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            mToolbarPortrait.setVisibility(View.VISIBLE);
            mToolbarLandscapeContainer.setVisibility(View.GONE);
            mToolbarPortraitLocked.setVisibility(View.GONE);
            mToolbar = mToolbarPortrait;
        }
        else
        {
            mToolbarPortraitLocked.setVisibility(View.VISIBLE);
            mToolbarPortrait.setVisibility(View.GONE);
            mToolbarLandscapeContainer.setVisibility(View.GONE);
            mToolbar = mToolbarPortraitLocked;
        }
    }

    // state modifying routines
    public void toggleToolbarState()
    {
        // do nothing if we're locked
        if (mToolbarVisible && isToolbarLocked(getActivity()))
        {
            return;
        }

        if (ActivityManager.Instance() == null)
        {
            return;
        }

        final View toolbarContainer = getToolbarContainer();
        final int mainID = otWebTextViewManager.Instance().GetMainWindowId();
        // The returned view is not used.
        otWebTextViewManager.Instance().GetWebTextViewForID(mainID);

        // Flipped before the offsets are chosen, so the branch below describes the new state.
        mToolbarVisible = !mToolbarVisible;

        int bottomOffset;
        int topOffset;
        // Showing slides from -102 dp up to 0, and hiding slides from 0 to -102 dp. At a density
        // of 2 that is -204 px to 0 px and back, over 300 ms.
        if (mToolbarVisible)
        {
            bottomOffset = (int)-UIUtils.convertDpToPixels(102f);
            topOffset = 0;
        }
        else
        {
            // reversed
            bottomOffset = 0;
            topOffset = (int)-UIUtils.convertDpToPixels(102f);
        }

        ValueAnimator slideUp = ValueAnimator.ofInt(bottomOffset, topOffset).setDuration(300);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {

            }

            @Override
            public void onAnimationEnd(Animator animator)
            {

            }

            @Override
            public void onAnimationCancel(Animator animator)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        };

        slideUp.addUpdateListener(valueAnimator -> {
            int val = (int)valueAnimator.getAnimatedValue();
            // Each frame translates the container; requestLayout lets dependent layout react as it
            // moves.
            toolbarContainer.setTranslationY((float)val);
            toolbarContainer.requestLayout();
        });


        AnimatorSet set = new AnimatorSet();

        set.addListener(animatorListener);
        set.playTogether(slideUp);
        set.start();

        // Saved right after starting the animation, not when it ends, so the stored flag matches
        // mToolbarVisible immediately.
        persist();
    }

    /**
     * Snaps the container to the position implied by mToolbarVisible without animation, using the
     * same -102 dp hidden offset as toggleToolbarState.
     */
    public void updateToolbarState()
    {
        final View toolbarContainer = getToolbarContainer();
        if (mToolbarVisible)
        {
            toolbarContainer.setTranslationY(0);
        }
        else
        {
            toolbarContainer.setTranslationY(-UIUtils.convertDpToPixels(102f));
        }


    }

    //used in multiple places to shut down the toolbar
    public void closeToolbar()
    {
        // Only hides; toggleToolbarState still returns early if the toolbar is locked.
        if (mToolbarVisible)
        {
            toggleToolbarState();
        }
    }
    
    public void closeToolbarAndStudyBar()
    {
        // Does nothing when the bar is already hidden or locked, so the study bar and bottom bar
        // are left alone in those cases too.
        if (!mToolbarVisible || isToolbarLocked(getActivity()))
        {
            return;
        }
        
        // The study bar is collapsed only while the split window is closed.
        if (!SplitWindowControl.getInstance().isOpen())
        {
            StudyBarUIUtil.getInstance().animateCollapseFull();
        }
        
        toggleToolbarState();
        //put in portrait-friendly close bottom bar stuff
        BottomBarControl.getInstance().animateBottomBarState();
    }

    public void updateStateStatusBarEnable()
    {
        // The local named fullscreen is true when the display_fullscreen preference is false,
        // which is also the default. In that case the window is forced out of fullscreen;
        // otherwise it is made fullscreen. Each branch clears the opposite flag first, so the two
        // flags are never set together.
        final boolean fullscreen = !PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getActivity().getString(R.string.display_fullscreen), false);

        if (fullscreen)
        {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void persist()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean(TOOLBAR_VISIBLE, mToolbarVisible);
        // apply writes asynchronously, but later reads through the same SharedPreferences see the
        // new value at once.
        editor.apply();
    }

    public void setRibbonStateMain(boolean visible)
    {
        // mToolbar is null before onCreateView.
        if (mToolbar != null)
            mToolbar.toggleRibbon(visible);
    }

    /**
     * Inverts the stored lock flag, tells bus listeners the new state, then restyles. Because
     * apply updates the in-memory preferences at once, isToolbarLocked inside updateUI already
     * sees the new value.
     */
    public void toggleToolbarLock()
    {
        boolean isLocked = isToolbarLocked(getActivity());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("toolbar_lock", !isLocked);
        editor.apply();

        //post event to get UI to update
        ToolBarLockEvent lockEvent = new ToolBarLockEvent(!isLocked);
        UXEventBus.getDefault().post(lockEvent);
        updateUI();
    }

    public void updateToolbarLock()
    {
        // Reads the lock flag through the main activity's context, while the shadow check below
        // uses this fragment's context; both read the default preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        boolean isLocked = preferences.getBoolean("toolbar_lock", false);

        TypedValue tv = new TypedValue();
        if (isLocked)
        {
            mLockView.getContext().getTheme().resolveAttribute(R.attr.otLockedIcon, tv, true);
        }
        else
        {
            mLockView.getContext().getTheme().resolveAttribute(R.attr.otUnlockedIcon, tv, true);
        }
        mLockView.setImageResource(tv.resourceId);
        // The shadow is hidden while locked and shown while unlocked.
        int visibility = isToolbarLocked(getContext()) ? View.GONE : View.VISIBLE;
        mShadow.setVisibility(visibility);
    }

    public static boolean isToolbarLocked(Context context)
    {
        // Missing key means unlocked.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("toolbar_lock", false);
    }

    /**
     * The study-center button is visible only on a phone that is not in portrait and whose split
     * window is closed; every other case hides it. The lock icon takes the opposite visibility, so
     * exactly one of the two is shown.
     */
    public void updateStudyCenterState()
    {
        int visiblityState = UIUtils.isTablet() ? View.GONE : View.VISIBLE;

        //don't show in portrait
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            visiblityState = View.GONE;

        if (SplitWindowControl.getInstance().isOpen())
            visiblityState = View.GONE;

        mStudyCenter.setVisibility(visiblityState);

        //update lock view as well
        int lockState = visiblityState == View.VISIBLE ? View.GONE : View.VISIBLE;
        mLockView.setVisibility(lockState);
    }

    public static boolean isToolbarVisible()
    {
        return mToolbarVisible;
    }

    public ExtendedToolbar getExtendedToolbar()
    {
        return mToolbar;
    }

    public View getViewForToolBarItem(int type)
    {
        // Delegates to whichever variant updateToolbarVisibility last selected; it fails if called
        // before onCreateView sets mToolbar.
        return mToolbar.getView(type);
    }

    public View getToolbarContainer()
    {
        return mToolbarContainer;
    }

    public TextView getLandscapeBadge()
    {
        return mMenuBadge;
    }

    public View getVerseChooserContainer()
    {
        return mVerseChooserContainer;
    }

    public View getVerseLabel()
    {
        return mVerseChooserLabel;
    }

    public ExtendedToolbar getCurrentToolbar()
    {
        return mToolbar;
    }

    // event to get code to close the toolbar
    public static class CloseToolbar {}

    // event to get code to close the toolbar and study bar
    public static class CloseToolbarAndStudyBar {}

    /**
     * Bus event carrying the desired ribbon visibility for the current toolbar; applied on the
     * main looper.
     */
    public static class SetRibbonStateMain
    {
        public boolean show;

        public SetRibbonStateMain(boolean show)
        {
            this.show = show;
        }
    }

    /**
     * Bus event whose text replaces the verse chooser label on the main looper.
     */
    public static class UpdateVerseChooserText
    {
        public String text;

        public UpdateVerseChooserText(String txt)
        {
            text = txt;
        }
    }
}
