/*
 * Shows one fragment inside a floating popup activity, placed beside a target rectangle on screen
 * or centered on it. The static launch methods store placement state in static fields
 * (target_rect, mCenter) and then start this activity with the fragment's class name in the
 * extras. onCreate reads those fields, creates the fragment by reflection, positions the window
 * through PopupLayoutUtil, and pushes a FragmentData entry onto the static stack. Every popup
 * instance shares stack and back_stack. pop, popToRoot and the resume listener use them to reach
 * the popup activity one entry below the top: resume hides it, and pop shows it again. The
 * placement statics must be set before startActivity, because onCreate reads them only later.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.layout.PopupLayoutUtil;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.containers.IContainerConfig;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.melvovio.bible.debug.ActivityLogger;

import java.util.List;

import unnamed.TemplateDownloadNotifier;

// OTFragmentPopup -- activity that shows a single fragment as a popup
public class OTFragmentPopup extends otBaseActivity
        implements OTFragmentContainerInterface, IContainerConfig
{
    private static final String TAG = OTFragmentPopup.class.getSimpleName();
    
    /**
     * Shared by every popup instance, with one entry per successfully created popup and the newest
     * on top. Each entry keeps its activity, so other popups can be shown, hidden or finished
     * through it.
     */
    static protected Stack<FragmentData> stack = new Stack<>("stack");
    /**
     * Scratch list that _popToRoot fills with the popup activities to finish. clearStacks also
     * purges it.
     */
    static protected Stack<OTFragmentPopup> back_stack = new Stack<>("back_stack");
    static protected OTFragmentPopup root = null;
    /**
     * Screen rectangle that the next non-centered popup is placed against. Launches that get
     * neither a view nor a rect leave the previous value in place.
     */
    static private Rect target_rect = new Rect();
    /**
     * Per popup, so getMenu and hideToolbar act on this popup's own overlay.
     */
    private RelativeLayout mMenu;
    static private RelativeLayout menu = null;

    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    
    /**
     * Read from the "rc" extra in onCreate.
     */
    protected boolean isRelatedContent = false;
    FrameLayout mFrameLayout = null;

    private VolumeHandler mVolumeHandler;
    /**
     * When false, text selection gets an EmptyActionMode in place of the system action mode.
     */
    private boolean mEditable = true;

    private String mTitle;

    /**
     * Positions this popup's window in onCreate and is cleaned up in onDestroy.
     */
    private PopupLayoutUtil mPull;
    private ImageView mShadow;
    private View mView = null;
    /**
     * Once forceDarkTheme() sets this, reading-mode events apply the fixed night drawables in
     * place of the theme attributes.
     */
    private boolean forceDarkTheme;

    // whether the next popup is centered instead of placed at target_rect; reset in onDestroy
    private static boolean mCenter = false;

    private ImageView mArrowLeft;
    private ImageView mArrowUp;
    private ImageView mArrowRight;
    private ImageView mArrowDown;
    private FrameLayout mFragmentContainer;
    private CardView mCardView;

    public RelativeLayout getMenu()
    {
        return mMenu;
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public boolean getEditable() {
        return mEditable;
    }

    public PopupLayoutUtil getLayoutUtil()
    {
        return mPull;
    }


    /**
     * Returns the activity of the top stack entry. If the stack is empty (peekTop gives null) or
     * the cast fails, the caught exception leaves the result null.
     */
    static public OTFragmentPopup getCurrentDialog()
    {
        OTFragmentPopup activity = null;
        try {
            activity = (OTFragmentPopup)stack.peekTop().getFragmentActivity();

        } catch (Throwable throwable) {

        }

        return activity;
    }
    
    static public int getStackSize() {
        return stack.size();
    }
    
    /**
     * Empties the shared stack, then starts the main activity with FLAG_ACTIVITY_CLEAR_TOP. If the
     * main activity is already in the task, that flag finishes the activities above it.
     */
    static public void clearContent() {
        stack.purge();

        Intent i = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity(i);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Registered outside the try, so registration happens even when creation fails and finishes.
      // onDestroy always unregisters.
      FragmentContainerTracker.INSTANCE.register(this);

        try
        {
            Class klass = null;

            // Window features must be requested before any content is set, so this runs before
            // super.onCreate and setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            
            Bundle bundle = intent.getExtras();
            
            // The class name is put in the extras by every launch overload.
            String className = bundle.getString("fragmentClassName");

            try
            {
                // If the class isn't found, klass stays null, the second lookup below fails as
                // well, and the activity finishes.
                klass = Class.forName(className);
            }
            catch (ClassNotFoundException ex)
            {
                ex.printStackTrace();
            }

            if (bundle != null)
            {
                // Tells the fragment that its target container is this popup's fragment_container.
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                isRelatedContent = bundle.getBoolean("rc");
                // The title falls back to the "TOPIC" extra and is applied in onResume.
                mTitle = bundle.getString("Title");

                if (mTitle == null)
                    mTitle = bundle.getString("TOPIC");
            }
            
            // Only classes whose name starts with the app's own package are instantiated. Any
            // other name finishes the activity before reflection runs.
            if (!(className.startsWith("quabevio.melvovio")))
            {
                finish();
                return;
            }

            try
            {
                Class fragmentClass = Class.forName(className);
                // newInstance needs an accessible no-argument constructor. If it fails, mFragment
                // stays null and the else branch below finishes again.
                mFragment = (Fragment)fragmentClass.newInstance();
            }
            catch (Throwable t)
            {
                finish();
            }

            if (mFragment != null)
            {
                mFragment.setArguments(bundle);
    
                if (mFragment instanceof OTFragmentInterface) // because melvovio.fragments are normal android Fragments
                {
                    mOTFragment = (OTFragmentInterface)mFragment;
                    mOTFragment.setContainer(this);
                }

                LayoutInflater inflater = LayoutInflater.from(this);
                mView = inflater.inflate(R.layout.activity_popup, null);
                setContentView(mView);

                // The resolveAttribute calls below read the theme set here. The views already
                // inflated are then colored from it one by one.
                setTheme(ReadingModeUtils.getInstance().getThemeResId(this));

                mArrowLeft = findViewById(R.id.arrow_left);
                mArrowUp = findViewById(R.id.arrow_up);
                mArrowRight = findViewById(R.id.arrow_right);
                mArrowDown = findViewById(R.id.arrow_down);

                mCardView = findViewById(niv.quabevio.melvovio.R.id.card_view);

                mShadow = findViewById(R.id.toolbar_shadow);

                TypedValue typedValue = new TypedValue();

                mMenu = findViewById(R.id.overlay_menu);

                mToolbarContainer = findViewById(R.id.popup_toolbar);

                getTheme().resolveAttribute(R.attr.otTertiaryBackground, typedValue, true);
                mToolbarContainer.setBackgroundColor(typedValue.data);

                // From API 21 the inner container carries the popup background. On older versions
                // the outer one does.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFragmentContainer = findViewById(R.id.fragment_container);
                } else {
                    mFragmentContainer = findViewById(R.id.outer_fragment_container);
                }

                getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
                mFragmentContainer.setBackgroundResource(typedValue.resourceId);

                getTheme().resolveAttribute(R.attr.otDisplaySettingsBackground, typedValue, true);
                mCardView.setCardBackgroundColor(typedValue.data);
                
                Rect orignal_tar = new Rect(target_rect);

                WindowManager.LayoutParams wlp = getWindow().getAttributes();
                Point screenSize = new Point();
                this.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
                Rect displayFrame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

                // Only an OTFragmentInterface fragment can supply a measured size here. For any
                // other fragment this call throws and the outer catch finishes the activity.
                mPull = new PopupLayoutUtil(this, target_rect, mView, mOTFragment.getMeasuredSize());

                if (mCenter)
                {
                    mPull.positionPopupCenter();
                }
                else {
                    mPull.positionPopup();
                }
                
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                
                fragmentTransaction.add(R.id.fragment_container, mFragment);
                
                fragmentTransaction.commit();

                // Pushed as the last step of the try, so a popup is on the stack only when every
                // step above has succeeded.
                FragmentData fragmentData = new FragmentData(klass, bundle, mFragment, this);
                
                stack.push(fragmentData);
            }
            else
            {
                finish();
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            finish();
        }
        // The color's alpha byte is zero, so the window background is fully transparent around the
        // popup. This also runs when creation failed.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
    } // onCreate
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no view consumes reach this method. A press there tells the logger to pop
        // all popups and empties the shared stack. Every event is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            ActivityLogger.Instance().popAllPopups();
            stack.purge();
        }
        return true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        // Passed on only to OTFragmentInterface fragments.
        if (mOTFragment != null)
            mOTFragment.configurationChanged(newConfig);
    }
    
    public static FragmentData getTopStack()
    {
        if (stack == null)
            return null;
        
        // Gives null when the stack is empty.
        return stack.peekTop();
    }

    /**
     * Delivered through ReadingModeBus only between onResume and onPause. The work runs on the UI
     * thread because it changes views.
     */
    public void onEvent(final ReadingModeEvent event) {
        runOnUiThread(() -> {
            if (forceDarkTheme) {
                themeViewsForceDarkTheme();
            } else {
                themeViews();
            }
        });
    }

    /**
     * Re-reads the popup background and the four arrow drawables from the current theme's
     * attributes, so a change of reading mode recolors them.
     */
    private void themeViews() {

        TypedValue typedValue = new TypedValue();

        getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
        mFragmentContainer.setBackgroundResource(typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.otPopupArrowLeft, typedValue, true);
        mArrowLeft.setBackgroundResource(typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.otPopupArrowUp, typedValue, true);
        mArrowUp.setBackgroundResource(typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.otPopupArrowRight, typedValue, true);
        mArrowRight.setBackgroundResource(typedValue.resourceId);

        getTheme().resolveAttribute(R.attr.otPopupArrowDown, typedValue, true);
        mArrowDown.setBackgroundResource(typedValue.resourceId);

    }

    /**
     * Uses fixed night drawables whatever the current theme is.
     */
    private void themeViewsForceDarkTheme() {
        mFragmentContainer.setBackgroundResource(R.drawable.popup_body_night);
        mArrowLeft.setBackgroundResource(R.drawable.popup_left_arrow_night);
        mArrowUp.setBackgroundResource(R.drawable.popup_top_header_arrow_night);
        mArrowRight.setBackgroundResource(R.drawable.popup_right_arrow_night);
        mArrowDown.setBackgroundResource(R.drawable.popup_bottom_arrow_night);
    }

    /**
     * Keeps the previous target_rect and mCenter. The data bundle is changed in place by the
     * putInt below.
     */
    public static void launch(Activity activity, Class klass, Bundle data)
    {
        Intent intent = new Intent(activity, OTFragmentPopup.class);
        
        if (data != null)
        {
            data.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(data);
        }

        intent.putExtra("fragmentClassName", klass.getName());

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivity(intent);
    }

    public static void launch(Activity activity, Class klass, Bundle data, boolean centeredFlag)
    {
        // mCenter is static, so it must be set before startActivity. It stays set until a popup is
        // destroyed.
        mCenter = centeredFlag;
        launch(activity, klass, data);
    }

    public static void launch(Activity activity, Class klass, Bundle data, View view)
    {
        Intent intent = new Intent(activity, OTFragmentPopup.class);

        // Writes the view's on-screen rectangle into the shared target_rect, which onCreate of the
        // new popup then reads.
        view.getGlobalVisibleRect(target_rect);
        if (data != null)
        {
            data.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(data);
        }

        intent.putExtra("fragmentClassName", klass.getName());
        // When the top popup is a search, REORDER_TO_FRONT brings it to the front instead of
        // creating one, so onNewIntent runs rather than onCreate and nothing is pushed. Under any
        // other popup a new one is created, as reordering would bring that popup forward instead.
        // setFlags replaces earlier flags, so NO_ANIMATION is added after it.
        if (klass == SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class) intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        activity.startActivity(intent);
    }
    
    public static void launch(Activity activity, Class klass, Bundle data, Rect rect)
    {
        Intent intent = new Intent(activity, OTFragmentPopup.class);
        
        // The caller's Rect object itself becomes target_rect.
        target_rect = rect;
        if (data != null)
        {
            data.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(data);
        }

        intent.putExtra("fragmentClassName", klass.getName());
        // Applies the same reorder rule as the View overload.
        if (klass == SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class) intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        
        activity.startActivity(intent);
    }
    
    /**
     * Pops entries until the given fragment's entry is on top. If that fragment isn't on the
     * stack, the stack is emptied: for [A, B, C] and B, only C is popped; for a fragment that is
     * absent, all three are popped. The popped activities are not finished.
     */
    public static void clearStacks(Fragment fragment)
    {
        boolean notDone = true;
        
        while (notDone)
        {
            FragmentData FD = stack.peekTop();
            
            if (stack.peekTop() == null || FD.getfragment() == fragment)
            {
                notDone = false;
                break;
            }
            
            stack.pop();
        }
        back_stack.purge();
    }
    
    @Override
    public void pop(Fragment fragment)
    {
        // Shows the popup below again, since onResume hid it. With fewer than two entries, peek
        // throws and the exception is ignored.
        try {
            ((OTFragmentPopup)stack.peek(stack.size() - 2).getFragmentActivity()).setVisability(View.VISIBLE);
        } catch (Throwable ignored) {
        }
        // The top entry is removed whatever fragment is passed, and then this activity finishes.
        stack.pop();

        finish();
    }
    
    @Override
    public void pop()
    {
        // Does nothing when the stack is empty or the top entry holds no fragment.
        FragmentData fragmentData = stack.peekTop();
        if (fragmentData != null) {
            Fragment fragment = fragmentData.getfragment();
            if (fragment != null) {
                pop(fragment);
            }
        }
    }

    public void setVisability(int visibility) {
        mView.setVisibility(visibility);
    }

    public void hideToolbar() {
        mMenu.setVisibility(View.GONE);
    }

    public void hideToolbarShadow() {
        mShadow.setVisibility(View.GONE);
    }

    public void removeContainerPadding() {
        mFragmentContainer.setPadding(0, 0, 0, 0);
       mFragmentContainer.invalidate();
    }

    /**
     * Applies the night look at once through onEvent and passes the flag to the layout helper. It
     * needs the mPull built in onCreate.
     */
    public void forceDarkTheme() {
        forceDarkTheme = true;
        onEvent(new ReadingModeEvent(1));
        mPull.setForceDarkTheme(forceDarkTheme);
    }

    public void showToolbarShadow() {
        mShadow.setVisibility(View.VISIBLE);
    }

    @Override
    public void popToRoot(Fragment fragment) {
        // When the top entry isn't marked "popTree", only this popup is popped. Example: for [A,
        // B(popTree), C(popTree)], _popToRoot removes C and then B and returns 2. A is then made
        // visible, and B and C are finished.
        if (_popToRoot(stack)==0) {
            pop(fragment);
            return;
        }

        // back_stack holds the collected popups with the deepest one on top. Their stack entries
        // are already removed, so each is only finished.
        try {
            ((OTFragmentPopup)stack.peekTop().getFragmentActivity()).setVisability(View.VISIBLE);
        } catch (Throwable ignored) {
        }
        while(!back_stack.isEmpty())
        {
            back_stack.peekTop().finish();
            back_stack.pop();
        }
    }

    /**
     * Walks down from the top while each entry's bundle has "popTree" true. Each such entry's
     * activity is moved onto back_stack and the entry is popped. The walk stops at the first
     * unmarked entry or at an empty stack, and the result is the number removed.
     */
    private int _popToRoot(Stack<FragmentData> src)
    {
        FragmentData currentStack = src.peekTop();
        int count = 0;
        if (currentStack  == null) {
            return 0;
        }

        back_stack.purge();
        while ( currentStack != null && currentStack.getbundle().getBoolean("popTree")) {
            back_stack.push((OTFragmentPopup) currentStack.getFragmentActivity());

            src.pop();
            currentStack = src.peekTop();
            count++;
        }

        return count;
    }

    @Override
    public void push(Class klass, Bundle data, Fragment fragment)
    {
        // Opens the new fragment in a further popup. It uses the current placement statics, and
        // the fragment argument is not used.
        OTFragmentPopup.launch(this, klass, data);
    }
    
    @Override
    public void replace(Fragment old_item, Class klass, Bundle data)
    {
        Activity parent = getParent();
        
        try
        {
            // If the new class can't be instantiated, nothing changes. The stack entry keeps the
            // fragment this popup was created with, even after a replace.
            mFragment = (Fragment)klass.newInstance();
        }
        catch (Throwable throwable)
        {
            return;
        }
        
        if (mFragment instanceof OTFragmentInterface) // because melvovio.fragments are normal android Fragments
        {
            mOTFragment = (OTFragmentInterface)mFragment;
            mOTFragment.setContainer(this);
        }
        
        if (mFragment != null)
        {
            mFragment.setArguments(data);
            if (mFragment instanceof OTFragmentInterface)
                ((OTFragmentInterface)mFragment).setContainer(this);
            
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The removal and the addition are committed in one transaction, so the container
            // never holds both fragments.
            fragmentTransaction.remove(old_item);
            fragmentTransaction.add(R.id.fragment_container, mFragment);
            
            fragmentTransaction.commit();
            
            setFocused(mFragment);
        }
    }

    @Override
    public void onBackPressed()
    {
        // With an OTFragmentInterface fragment, the fragment alone decides what back does.
        if (mOTFragment != null)
            mOTFragment.onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt from the fragment on each prepare and is shown only when the
        // fragment added items.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        return menu.size() > 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
      return mFragment.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    @Override
    public void onPause()
    {
        SyncEventNotifier.activityPaused();
        super.onPause();
        // These unregistrations pair with the registrations in onResume, so only a resumed popup
        // receives events.
        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
    }    
    
    @Override
    public void onResume()
    {
       super.onResume();

       // Title taken from the "Title" or "TOPIC" extra in onCreate.
       if(mTitle != null) {
           setTitle(mTitle);
       }

        // once laid out, hide the popup underneath this one
        mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The 250 ms delay lets this popup draw before the one beneath is hidden. With
                // fewer than two entries, peek throws and nothing is hidden. The listener is added
                // on every resume and removes itself after its first layout pass.
                mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ((OTFragmentPopup) stack.peek(stack.size() - 2).getFragmentActivity()).setVisability(View.INVISIBLE);
                        }catch (Throwable ignored){}
                    }
                }, 250);
            }
        });

        SyncEventNotifier.activityResumed();

        EventBus2.getDefault().register(this);

        ReadingModeBus.getDefault().register(this);

        // Reapplies the fullscreen preference each time the popup comes back to the front.
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    @Override
    public void onDestroy() {
      FragmentContainerTracker.INSTANCE.unregister(this);
        super.onDestroy();
        // A centered launch is reset here, so later launches go back to target_rect placement.
        mCenter = false;
        // mPull is null when onCreate failed before building it.
        if (mPull != null) mPull.cleanup();

        try {
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
        }catch (Throwable ignored) {

        }
    }

    @Override
    public void setFocused(Fragment fragment)
    {
        FragmentTracker.getInstance().postCurrent(fragment);
    }

    /**
     * Empties the shared stack and brings the main activity forward with CLEAR_TOP.
     */
    @Override
    public void popAllInWin1() {
        stack.purge();
        
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void popAllInWin2() {
        stack.purge();
        
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void popAll() {
        stack.purge();
        
        Intent i = new Intent(this, QuabeVioMainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        
        onBackPressed();
    }

    @Override
    public int numberElements()
    {
        // Counts every popup on the shared stack, not only this one.
        return stack.size();
    }
    
    @Override
    public ToolBarContainer getToolBarContainter()
    {
        return mToolbarContainer;
    }

    @Override
    public void setVolumeHandler(VolumeHandler volumeHandler)
    {
        mVolumeHandler = volumeHandler;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are sent to the handler only once a handler is set, and its return value
        // decides whether the key is consumed.
        if (mVolumeHandler == null)
            return super.onKeyDown(keyCode, event);
        
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            return mVolumeHandler.handleVolumeUp();
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            return mVolumeHandler.handleVolumeDown();
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void handleIntent(Intent intent) {
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        final Uri data = intent.getData();
        if (data != null && "ot".equals(data.getScheme())) {
            List<String> pathSegments = data.getPathSegments();
            if (pathSegments != null && pathSegments.size() > 0) {
                String d = data.getHost();
                if ("download-plan-template".equals(d) || "login-download-plan-template".equals(d)) {
                    // Only a decimal first path segment is taken as the template id.
                    try {
                        long templateId = Long.valueOf(pathSegments.get(0));
                        TemplateDownloadNotifier.advanceQueue().requestDownload(templateId);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        ActionMode actMode;
        // While editing is off, the system's action mode is replaced, so no selection toolbar is
        // shown.
        if (mEditable) {
            actMode = super.onWindowStartingActionMode(callback);
        } else {
            actMode = new EmptyActionMode(callback);
        }
        return actMode;
    }

    public int getTargetContainer()
    {
        // The fragment may choose its own target. Otherwise this popup's fragment_container is
        // used.
        if( null != mOTFragment)
            return mOTFragment.getTargetContainer();
        return R.id.fragment_container;
    }

    @Override
    public Fragment peek(int i)
    {
        // No lookup is done here; this always returns null.
        return null;
    }

    @Override
    public int getBackgroundAttribute() {
        // The container settings below are fixed values. Their setters discard the value passed
        // in, so the getters never change.
        return R.attr.otTertiaryBackground;
    }

    @Override
    public void setBackgroundAttribute(int backgroundAttribute) {

    }

    @Override
    public int getToolbarHeightDp() {
        // Toolbar height, fixed at 48 dp.
        return 48;
    }

    @Override
    public void setToolbarHeightDp(int heightDp) {

    }

    @Override
    public int getTitleFontSizeSp() {
        // Title size, fixed at 14 sp, and the title is always bold.
        return 14;
    }

    @Override
    public void setTitleFontSizeSp(int titleFontSizeSp) {

    }

    @Override
    public Fragment getFocused() {
        // Always null, even though setFocused posts the fragment to FragmentTracker.
        return null;
    }

    @Override
    public boolean getShouldBoldTitle() {
        return true;
    }

    @Override
    public void setShouldBoldTitle(boolean shouldBoldTitle) {

    }

    @Override
    public View getAnchor() {
        // No anchor view is exposed; placement comes from target_rect instead.
        return null;
    }
}
