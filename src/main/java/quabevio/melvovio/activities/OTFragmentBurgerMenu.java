/*
 * Hosts one fragment per activity instance as a popup over the main screen, used for the burger
 * menu, settings and similar panels. launch starts a new instance and puts the fragment's class
 * name in the intent. onCreate then creates that class by reflection, sizes the popup with
 * BurgerMenuLayoutUtil and pushes a FragmentData entry onto a static stack that every instance
 * shares. The hosted fragment navigates through push, pop, popToRoot, replace and the popAll
 * variants, which pop that stack and finish activities; popToRoot first gathers the popups to
 * close in a second static stack. While a popup is resumed it hides the entry below it once layout
 * is done, and pop shows that entry again before finishing.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.BurgerActivityClosed;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.layout.BurgerMenuLayoutUtil;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.containers.FragmentContainerTracker;
import quabevio.melvovio.fragments.containers.IContainerConfig;
import quabevio.melvovio.fragments.drawer.DrawerLayoutUtil;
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

/**
 * This activity is the scaffolding for sending fragments to popups used extensively for settings
 * and the burger menu and elsewhere as well.
 *
 * pop - remove the popup
 * popToRoot - remove the stack leaving the root
 * push - show the popup on the activities stack
 */

public class OTFragmentBurgerMenu extends otBaseActivity implements OTFragmentContainerInterface, IContainerConfig {

    private static final String TAG = "OTFragmentBurgerMenu";

    /**
     * Overlay menu view looked up in onCreate; hideToolbar sets it to GONE and getMenu exposes it.
     */
    private RelativeLayout mMenu;
    protected static OTFragmentBurgerMenu root;
    /**
     * One entry per popup created so far, pushed at the end of a successful onCreate. It is shared
     * by all instances and is static, so it outlives any single activity. Only pop, clearStacks,
     * _popToRoot and the purge calls remove entries; onDestroy does not.
     */
    protected static Stack<FragmentData> stack = new Stack<>("stack");  // activity stack
    /**
     * Filled by _popToRoot with the popup activities that popToRoot will finish. clearStacks and
     * the start of each _popToRoot run empty it.
     */
    protected static Stack<OTFragmentBurgerMenu> back_stack = new Stack<>("back_stack");  // internal stack

    /**
     * Set by the launch overloads before the intent is sent, and read in the next onCreate as the
     * width of the rectangle passed to BurgerMenuLayoutUtil. Because it is static, a launch with
     * xpos 0 reuses the width from the previous launch.
     */
    private static int target_width = 0;    // display width of activity

    /**
     * Fragment shown in this popup. replace swaps it, and the options-menu callbacks are forwarded
     * to it.
     */
    protected Fragment mFragment = null;
    /**
     * The same fragment when it implements OTFragmentInterface, otherwise null. Back presses,
     * configuration changes and the target container go through it when it is set.
     */
    protected OTFragmentInterface mOTFragment = null;

    /**
     * Read from the boolean extra "rc"; false when the extra is absent.
     */
    protected boolean isRelatedContent = false;

    private static RelativeLayout menu = null;
    /**
     * Set to true when a touch reaches this activity itself, and reset to false at the end of each
     * onCreate.
     */
    public static boolean closeDrawer = false;

    private ImageView mArrowLeft;
    private ImageView mArrowUp;
    private ImageView mArrowRight;
    private ImageView mArrowDown;

    private FrameLayout mFragmentContainer;

    FrameLayout mFrameLayout = null;

    /**
     * Popup title taken from the "Title" extra, or from "TOPIC" when "Title" is missing. onResume
     * applies it when it is not null.
     */
    private String mTitle;

    private ImageView mShadow;

    private View mView= null;
    /**
     * When false, onWindowStartingActionMode returns an EmptyActionMode instead of the window's
     * own action mode.
     */
    private boolean mEditable = true;

    /**
     * Positions the popup inside the window; cleaned up in onDestroy.
     */
    private BurgerMenuLayoutUtil mPull;

    /**
     * Held so that onPause can remove the same listener onResume added. It is null when no
     * listener is attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = null;

    public RelativeLayout getMenu() {
        return mMenu;
    }

    public void setEditable(boolean editable)
    {
        mEditable = editable;
    }

    public boolean getEditable()
    {
        return mEditable;
    }

    public BurgerMenuLayoutUtil getLayoutUtil()
    {
        return mPull;
    }

    public static OTFragmentBurgerMenu getCurrentDialog()
    {
        // Any failure reading the top entry, or casting it, gives null. This covers an empty stack
        // and a top entry whose activity is not a popup.
        OTFragmentBurgerMenu dialog =  null;
        try {
            FragmentData data = stack.peekTop();
            dialog = (OTFragmentBurgerMenu) (data.getFragmentActivity());
        } catch ( Throwable e) {}
        return dialog;
    }
    public static int getStackSize()
    {
        return stack.size();
    }

    /**
     * Clears the popup stack and brings the main activity back to the top.
     */
    public static void clearContent()
    {
        // The stack is emptied before the main activity is started. FLAG_ACTIVITY_CLEAR_TOP closes
        // the activities above the main activity in its task, so the popups are finished while
        // their entries are already gone.
        stack.purge();
        Intent intent = new Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().startActivity( intent );
    }

    /**
     * onCreate - Bundle has fragmentClassName which is the fragment class to be launched in the popup
     * and Extra Key has the targetContainer
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Registered before anything else, and unregistered in onDestroy, which runs even when
        // setup below calls finish.
        FragmentContainerTracker.INSTANCE.register( this );
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // A missing extras bundle or class name throws here. The outer catch then finishes the
            // activity, and nothing is pushed onto the stack.
            String fcn = extras.getString("fragmentClassName");
            Class clsObj = null;
            try {
                clsObj =  Class.forName(fcn);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (extras != null) {
                // Overwrites whatever target the launcher set, so the fragment's arguments always
                // name this popup's fragment_container.
                extras.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);

                isRelatedContent = extras.getBoolean("rc");

                mTitle = extras.getString("Title");
                if (mTitle == null) {
                    mTitle = extras.getString("TOPIC");
                }
            }
            // Only classes whose names start with the application's package prefix are created.
            // Any other name ends the activity before reflection is used.
            if ( fcn.startsWith("quabevio.melvovio") == false ) {
                finish();
                return;
            }
            try {
                // The fragment class needs a public no-argument constructor. If creation fails,
                // finish is called and mFragment stays null, so the else branch below runs.
                mFragment = (Fragment) Class.forName(fcn).newInstance();
            } catch (Throwable t) {
                finish();
            }
            if (mFragment != null) {
                mFragment.setArguments(extras);
                if (mFragment instanceof OTFragmentInterface) {
                    mOTFragment = (OTFragmentInterface) mFragment;
                    mOTFragment.setContainer(this);
                }

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.activity_burgermenu, null);
                mView = view;
                setContentView( mView);

                // Set Theme
                ReadingModeUtils utils = ReadingModeUtils.getInstance();
                int resId = utils.getThemeResId(this);
                setTheme(resId);

                mArrowLeft = (ImageView) findViewById(R.id.arrow_left);
                mArrowUp = (ImageView) findViewById(R.id.arrow_up);
                mArrowRight = (ImageView) findViewById(R.id.arrow_right);
                mArrowDown = (ImageView) findViewById(R.id.arrow_down);

                mShadow = (ImageView) findViewById(R.id.toolbar_shadow);
                TypedValue typedValue = new TypedValue();
                mMenu = (RelativeLayout) findViewById(R.id.overlay_menu);
                mToolbarContainer = (ToolBarContainer) findViewById(R.id.popup_toolbar);

                getTheme().resolveAttribute(R.attr.otTertiaryBackground, typedValue, true);
                // The toolbar colour comes from the theme attribute's data value, while the
                // container background below uses its resource id.
                mToolbarContainer.setBackgroundColor(typedValue.data);
                // On Lollipop and newer the popup background goes on the inner fragment container;
                // on older versions it goes on the outer one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
                } else {
                    mFragmentContainer = (FrameLayout) findViewById(R.id.outer_fragment_container);
                }

                getTheme().resolveAttribute(R.attr.otPopupBackground, typedValue, true);
                mFragmentContainer.setBackgroundResource(typedValue.resourceId);
                getWindow().getAttributes();
                // get device's width
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getRealSize(size);

                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                Rect rect = new Rect(0, 0, target_width, 0 );
                // The measured size comes from mOTFragment, so the hosted fragment must implement
                // OTFragmentInterface. Otherwise this call throws, and the outer catch finishes
                // the popup before it is pushed.
                mPull = new BurgerMenuLayoutUtil(this, rect, view, mOTFragment.getMeasuredSize());
                mPull.positionPopup();
                FragmentManager fragmanager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmanager.beginTransaction();

                transaction.add(R.id.fragment_container, mFragment);
                transaction.commit();

                // The entry is pushed only after the fragment transaction is committed, so a popup
                // that fails during setup never appears on the stack.
                FragmentData thisitem = new FragmentData(clsObj,extras,mFragment ,this);
                stack.push( thisitem );
            }
            else
            {
                finish();
            }
        } catch ( Throwable t ) {
            t.printStackTrace();
            finish();
        }
        Window window = getWindow();
        // The window background gets alpha 0, so the activity below stays visible around the
        // positioned popup.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        closeDrawer = false;
    } // onCreate

    /**
     * onTouchEvent -
     * Any action down means kill all popups.
     * @param event
     * @return boolean
     */

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches consumed by the popup's views never reach this method. A press that lands here
        // closes every popup and empties the stack. Every event is reported as handled, even when
        // it is not a press.
        if ( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            OTFragmentBurgerMenu.closeDrawer = true;
            ActivityLogger.Instance().popAllPopups();
            OTFragmentBurgerMenu.stack.purge();
        }
        return true;
    }

    /**
     * onConfigurationChanged
     * Passes configuration changes on to the hosted fragment.
     * @param config
     */
    @Override
    public void onConfigurationChanged (Configuration config ) {
        super.onConfigurationChanged( config );
        if (mOTFragment != null) {
            mOTFragment.configurationChanged(config);
        }
    }

    /**
     * getTopStack get the entry on the top of the stack
     * @return FragmentData
     */
    public static FragmentData getTopStack()
    {
        // Guards against a null stack field; an empty stack gives whatever peekTop returns.
        if ( stack == null ) {
            return null;
        }
        return stack.peekTop();
    }

    /**
     * Delivered only while the activity is resumed, since onResume registers it on ReadingModeBus
     * and onPause unregisters it. The views are updated on the UI thread because the event may
     * arrive on another thread.
     */
    public void onEvent(ReadingModeEvent ampEvent)
    {
        runOnUiThread(new Runnable() {
            @Override

            public void run()
            {
                // One TypedValue is reused, and each resolveAttribute call overwrites its resource
                // id before that id is read.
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
            }});
    }

    /**
     * Popup width is taken from the drawer width at launch time. The TargetKey extra is added only
     * when extras are given; onCreate adds it again in any case.
     */
    public static void launch(Activity host,Class fragmentClass, Bundle extras) {
        Intent intent = new Intent(host, OTFragmentBurgerMenu.class);

        target_width = (int) DrawerLayoutUtil.INSTANCE.calculateDrawerWidth();

        if ( extras != null ) {
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(extras);
        }
        intent.putExtra("fragmentClassName", fragmentClass.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        host.startActivity(intent);
    }

    /**
     * launch - post a popup
     * @param host
     * @param fragmentClass
     */

    public static void launch(Activity host, Class fragmentClass, Bundle extras, int xpos) {
        Intent intent = new Intent(host, OTFragmentBurgerMenu.class);

        // A non-zero xpos becomes the new popup width; 0 keeps the width left by the previous
        // launch.
        target_width = xpos == 0 ? target_width : xpos;

        if ( extras != null ) {
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
            intent.putExtras(extras);
        }

        intent.putExtra("fragmentClassName", fragmentClass.getName());
        if ( fragmentClass == SearchFragment.class && stack.peekTop() != null && stack.peekTop().getclass() == SearchFragment.class) {
           // setFlags() replaces earlier flags, and NO_ANIMATION is added afterwards. The search
           // on top of the stack is brought to front, so onNewIntent() runs instead of onCreate()
           // and no new stack entry is pushed. Under any other screen a new one is created, as
           // reordering would bring that screen forward instead.
           intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        host.startActivity(intent);
    }


    /**
     * clearStacks - pop entries off the stack until the given fragment is on top
     *
     * @param fragment -
     */
    public static void clearStacks(Fragment fragment)
    {
        boolean loop = true;
        // Pops from the top until the given fragment is the top entry. If the fragment is not on
        // the stack, every entry is popped. Popped activities are not finished here.
        while ( loop == true ) {
            FragmentData data = stack.peekTop();
            if ( data == null || stack.peekTop() == null )
            {
                loop = false;
            }
            else
            {
                if (data.getfragment() == fragment) {
                    loop = false;
                } else {
                    stack.pop();
                }
            }
        }
        back_stack.purge();
    }

    /**
     * hideToolbar
     * hide the overlay menu
     */
    public void hideToolbar()
    {
        mMenu.setVisibility( View.GONE );
    }



    /**
     * pop
     * show the popup below this one again, drop this one from the stack and close it
     *
     * @param fragment
     */

    @Override
    public void pop (Fragment fragment) {
        try {
            // The entry just below the top belongs to the popup hidden by onResume, so it is shown
            // again. With fewer than two entries the failure is swallowed.
            FragmentData origin = stack.peek(stack.size() - 2);
            OTFragmentBurgerMenu activity = (OTFragmentBurgerMenu) origin.getFragmentActivity();
            activity.setVisability(View.VISIBLE);
        } catch ( Throwable fall) {
        }
        // Removes the top entry whatever fragment was passed in, so this is expected to run on the
        // topmost popup.
        stack.pop();

        finish();
    }

    @Override
    public void pop() {
        // Uses the fragment of the top entry; nothing happens when the stack is empty or the entry
        // has no fragment.
        FragmentData data = OTFragmentBurgerMenu.stack.peekTop();
        if ( data != null ) {
            Fragment fragment = data.getfragment();
            if ( fragment != null ) {
                pop(fragment);
            }
        }
    }

    public void setVisability(int vis)
    {
        mView.setVisibility(vis);
    }

    public void hideToolbarShadow() {
        mShadow.setVisibility(View.GONE);
    }

    public void showToolbarShadow() {
        mShadow.setVisibility(View.VISIBLE);
    }

    /**
     * popToRoot
     *
     * pop all popups marked popTree; if there are none, pop this one
     * @param fragment
     */
    @Override
    public void popToRoot(Fragment fragment ) {

        // Example: a stack of A, B(popTree), C(popTree) gives a count of 2 and leaves A on top,
        // and B and C are finished below. If the top entry lacks popTree the count is 0, and only
        // this popup is popped.
        if ( _popToRoot(stack) == 0 ) {
            pop( fragment );
        } else {
            // The popup left on top was hidden by the ones above it, so it is shown again.
            try {
                ((OTFragmentBurgerMenu) stack.peekTop().getFragmentActivity()).setVisability(View.VISIBLE);
            } catch ( Throwable fall) {
            }
            // each entry on the back stack is a popup activity
            while ( back_stack.isEmpty() == false ) {
                OTFragmentBurgerMenu pa = back_stack.peekTop();
                // Each activity is finished first and then popped, until no collected popup is
                // left.
                pa.finish();
                back_stack.pop();
            }
        }
    }

    /**
     * _popToRoot - move the popups marked popTree from the stack to the back stack
     *
     * @param stk
     * @return number of popups moved
     */
    private int _popToRoot(Stack<FragmentData> stk)
    {
        // Starts at the top and stops at the first entry without the popTree flag, so marked
        // entries lower in the stack are kept. Each moved entry is removed from the stack here, so
        // finishing those activities later does not touch the stack again.
        int count = 0;
        FragmentData data = stk.peekTop();
        if ( data == null ) {
            return 0;
        }
        // The back stack is cleared only when the stack has entries; an empty stack returns before
        // this line.
        back_stack.purge();
        while (data != null && data.getbundle().getBoolean("popTree")) {
            back_stack.push( (OTFragmentBurgerMenu) data.getFragmentActivity());
            stk.pop();
            data = stk.peekTop();
            count++;
        }
        return count;
    }


    /**
     * push - launch an Activity on the stack
     *
     * @param classObj
     * @param extras
     */
    @Override
    public void push(Class classObj, Bundle extras, Fragment origin ) {
        // Starts a new popup activity with this one as host; origin is not passed on.
        launch(this,classObj, extras);
    }

    /**
     * replace - swap the given fragment for a new instance of clsObj in this popup
     * @param origin
     * @param clsObj
     * @param bundle
     */
    @Override
    public void replace (Fragment origin, Class clsObj, Bundle bundle ) {
        getParent();
        try {
            // A failed creation is swallowed, and mFragment keeps the fragment it held before.
            mFragment = (Fragment) clsObj.newInstance();
        }
        catch (Throwable t)
        {
        }
        if ( mFragment instanceof OTFragmentInterface) {
            mOTFragment = (OTFragmentInterface) mFragment;
            mOTFragment.setContainer(this);
        }

        if (mFragment != null) {
            mFragment.setArguments(bundle);
            // Cast directly to OTFragmentInterface, so the replacement class is expected to
            // implement it.
            Fragment outline = mFragment;
            ((OTFragmentInterface) outline).setContainer(this);
            // Begin the transaction
            FragmentManager fragmanager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmanager.beginTransaction();
            // The old fragment is removed and the new one added in one transaction. The stack
            // entry for this popup is not changed.
            transaction.remove(origin);
            transaction.add(R.id.fragment_container, mFragment);
            transaction.commit();
            setFocused(mFragment);
        }
    }

    @Override
    public void onBackPressed() {
        // An OTFragmentInterface fragment handles back itself and decides whether to pop; plain
        // fragments get the activity's default back behaviour.
        if(mOTFragment != null){
            mOTFragment.onBackPressed();
        }
        else
            super.onBackPressed();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt by the fragment each time, and the result is true only when the
        // fragment added at least one item, so an empty menu is not shown.
        menu.clear();
        mFragment.onPrepareOptionsMenu(menu);
        return menu.size()>0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mFragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragment is handed a null MenuInflater, so it has to build its items without one.
        mFragment.onCreateOptionsMenu(menu, null);
        return true;
    }

    @Override
    public void onPause() {
        SyncEventNotifier.activityPaused();
        super.onPause();
        // Unregistering here pairs with the registrations in onResume, so a paused popup receives
        // no bus events.
        EventBus2.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        if ( mLayoutListener != null ) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
            mLayoutListener = null;
        }
    }
    /**
     * onResume - once laid out, hide the popup below this one
     */
    @Override
    public void onResume() {
        super.onResume();
        if ( mTitle != null ) {
            setTitle(mTitle);
        }
        // The listener fires on every global layout. Each firing schedules, 250 ms later, hiding
        // the entry second from the top; failures, such as a stack with fewer than two entries,
        // are swallowed.
        mLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                    mView.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                FragmentData data = stack.peek(stack.size() - 2);
                                OTFragmentBurgerMenu activity = (OTFragmentBurgerMenu) data.getFragmentActivity();
                                activity.setVisability(View.INVISIBLE);
                            } catch (Throwable t) {
                            }
                        }
                    }, 250);
            }};
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        SyncEventNotifier.activityResumed();
        EventBus2.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        DisplayMapping.Instance().handleFullscreenSetting(this);
    }

    @Override
    public void onDestroy()
    {
        FragmentContainerTracker.INSTANCE.unregister(this);
        super.onDestroy();

        // post this event so toolbars in mainactivity can adjust to its return
        UXEventBus.getDefault().post(new BurgerActivityClosed());

        if ( mPull != null ) {
            mPull.cleanup();
        }
        try {
            // Drops the references to the fragment and title so they are not held by this
            // destroyed instance.
            mFragment = null;
            mOTFragment = null;
            mTitle = null;
        } catch ( Throwable t ) {}
    }

    @Override
    public void setFocused(Fragment focused) {
       // Reports the fragment as the current one to FragmentTracker; replace calls this after
       // swapping fragments.
       FragmentTracker.getInstance().postCurrent( focused );
    }

    /**
     * popAllInWin1	- kill off all the popup windows and return to the main activity
     */
    @Override
    public void popAllInWin1() {
        // Clears the shared stack without finishing popups one by one. The CLEAR_TOP start of the
        // main activity closes them instead.
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * popAllInWin2	- kill off all the popup windows and return to the main activity
     */
    @Override
    public void popAllInWin2() {
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void popAll() {
        // Same as popAllInWin1, followed by this popup's own back handling.
        stack.purge();
        Intent intent = new Intent(this, QuabeVioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        onBackPressed();
    }

    @Override
    public Fragment peek(int count) {
        // Always null; this container does not look up fragments by position.
        return null;
    }

    @Override
    public int numberElements()
    {
        // Counts every popup on the shared stack, not only this one.
        return stack.size();
    }

    @Override
    public int getToolbarHeightDp() {
        // The toolbar settings below are fixed, and the matching setters ignore their arguments.
        return 56;
    }

    @Override
    public boolean getShouldBoldTitle() {
        return true;
    }

    @Override
    public int getTitleFontSizeSp() {
        return 14;
    }

    @Override
    public int getBackgroundAttribute() {
        return R.attr.otPopupContentBackground;
    }

    @Override
    public void setToolbarHeightDp(int toolbarHeightDp) {
    }

    @Override
    public void setShouldBoldTitle(boolean shouldBoldTitle) {
    }

    @Override
    public void setTitleFontSizeSp(int titleFontSizeSp) {
    }

    @Override
    public void setBackgroundAttribute(int resId) {
    }

    @Override
    public ToolBarContainer getToolBarContainter() {
        return mToolbarContainer;
    }

    public void handleIntent(Intent intent){
        // Public entry point that runs the same URI handling as a delivered intent.
        onNewIntent(intent);
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Uri uri = intent.getData();
        // Only URIs with the ot scheme are handled here. An ot URI with another host, or with no
        // path segments, is ignored and not passed to the superclass.
        if (uri != null && uri.getScheme().equals("ot")) {
            List<String> paths = uri.getPathSegments();
            if(paths != null && paths.size() > 0){
                if(uri.getHost().equals("download-plan-template") || uri.getHost().equals("login-download-plan-template")) {
                    // The first path segment must be a decimal number; any other value is
                    // ignored.
                    try {
                        long tpltId = Long.valueOf(paths.get(0));
                        TemplateDownloadNotifier.advanceQueue().requestDownload(tpltId);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        else
        {
            super.onNewIntent(intent);
        }
    }


    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        // When editing is turned off, an EmptyActionMode wrapping the callback is returned in
        // place of the window's action mode.
        return mEditable ? super.onWindowStartingActionMode(callback) : new EmptyActionMode(callback);
    }

    /**
     * getTargetContainer
     * @return mOTFragment !=null?mOTFragment.getTargetContainer():R.id.fragment_container
     */
    public int getTargetContainer()
    {
        // Defers to the fragment when it implements OTFragmentInterface, and otherwise uses this
        // popup's fragment_container.
        return mOTFragment != null?mOTFragment.getTargetContainer():R.id.fragment_container;
    }

    private VolumeHandler mVolumeHandler;
    @Override
    public void setVolumeHandler( VolumeHandler handler ) {
        mVolumeHandler = handler;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a handler set, volume up and down are passed to it and its result is returned.
        // Other keys, or any key without a handler, go to the default handling.
        if ( mVolumeHandler != null ) {
            if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP ) {
                return mVolumeHandler.handleVolumeUp();
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
                return mVolumeHandler.handleVolumeDown();
            }
        }
        return super.onKeyDown( keyCode,event );
    }

    @Override
    public View getAnchor() {
        // This popup provides no anchor view, and getFocused below likewise reports no focused
        // fragment.
        return null;
    }

    @Override
    public Fragment getFocused() {
        return null;
    }
}
