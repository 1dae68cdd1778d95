/*
 * Shows one toolbar view at a time and swaps it in response to UX event bus messages. A
 * ToolBarEvent whose fragment is in the split has its view wrapped in a dragger layout and saved
 * as the only entry of one of four tab stacks, chosen from the fragment's target container; it is
 * shown only if that tab is selected. Other fragments' views are shown at once and not saved. A
 * SplitTabSelectedEvent of this container's type shows a saved tab view. Each swap removes the
 * previous view and sets tool icon visibility from the shared toolbar flag, and split swaps also
 * post a GrabberEvent.
 */
package quabevio.melvovio.UXControl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.GrabberEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.ToolBarEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTListFragment;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.util.ActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

public class ToolBarContainer extends FrameLayout
{
    /**
     * Container type from styleable attribute index 2. It stays 0 when the attribute is absent,
     * because the default of 5 is only read when a value exists.
     */
    int mType;
    /**
     * Index of the selected split tab. SplitTabSelectedEvent sets it even when that tab has no
     * saved view, and ToolBarEvent shows a split view only when its tab equals it.
     */
    private int mPosition;
    /**
     * Weak reference to the view currently added, removed before the next one is added.
     */
    private WeakReference<View> last = null;
    /**
     * Four stacks, indexed 0 to 3 as returned by getTabPosition. ToolBarEvent clears a stack
     * before pushing, so each holds at most one holder.
     */
    private ArrayList<Stack<holder>> mTabs = new ArrayList<Stack<holder>>(4);
    Context mContext;
    /**
     * Tracks bus registration so that onAttachedToWindow does not register again after init
     * already did.
     */
    private boolean mRegistered = false;

    public ToolBarContainer(Context context)
    {
        super(context);
        init(context, null, 0, 0);
    }

    public ToolBarContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ToolBarContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToolBarContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        init(context, attrs, defStyle, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        mContext = context;

        TypedArray array = null;
        try
        {
            array = context.obtainStyledAttributes(attrs, R.styleable.NewUx);
            // Any failure while reading attributes is swallowed, leaving mType at 0.
            if ( array.hasValue(2))
            {
                mType = array.getInt(2, 5);
            }
            array.recycle();
        }
        catch (Throwable ex)
        {

        }
        // Registration happens here first. onDetachedFromWindow unregisters, and onAttachedToWindow
        // registers again when needed.
        UXEventBus.getDefault().register(this);
        mRegistered = true;

        // Creates exactly the four stacks that getTabPosition can index.
        for (int i=0; i < 4; i++)
        {
            mTabs.add(new Stack<holder>());
        }
    }

    public void onEvent(SplitTabSelectedEvent splitevent)
    {
        int type = splitevent.getType();
        // Containers of another type ignore the event. The position must be 0 to 3, because
        // mTabs.get throws for any other index.
        if ( mType == type )
        {
            int position = splitevent.getPosition();
            mPosition = position;
            Stack<holder> stack = mTabs.get(position);
            // An empty stack leaves the current view in place, even though mPosition has already
            // changed.
            if ( !stack.empty())
            {
                holder holder = stack.peek();
                View view = holder.getView();
                Fragment fragment = holder.getFragment();



                // The grabber event is posted before the view is swapped in, and icon visibility
                // is set after.
                configureDragger(view);

                if (last != null)
                {
                    removeView(last.get());
                }
                addView(view);
                last = new WeakReference<View>(view);
                configureView(view, fragment);
            }
        }
    }

    /**
     * Reposts the grabber state for the view still shown, and does nothing when no view is shown.
     */
    public void onEvent(OpenSplitEvent event)
    {
        View view = last != null ? last.get() : null;
        if (view == null)
            return;
        configureDragger(view);
    }

    public void onEvent(ToolBarEvent toolevent)
    {
        View view = toolevent.getView();
        int type = toolevent.getType();
        Fragment fragment = toolevent.getFragment();


        // Only events whose fragment names this instance as its toolbar container go on; fragments
        // of other classes never pass.
        if ( !thisMessageIsForThisToolBarContainer(fragment))
            return;

        if (thisMessageForSplit(fragment))
        {
            if ( view != null )
            {
                // Split fragments whose target container maps to no tab are dropped.
                int position = getTabPosition(fragment);
                if ( position != -1 )
                {
                    Stack<holder> stack = mTabs.get(position);

                    // The fragment's view is moved into a freshly inflated dragger wrapper, and
                    // from here on the wrapper is what is shown and saved.
                    view = wrapView(view);

                    if ( position != -1)
                    {
                        // The wrapper is shown now only if its tab is the selected one; otherwise
                        // it waits in the stack for a SplitTabSelectedEvent.
                        if ( mPosition == position )
                        {
                            if ( last != null )
                            {
                                removeView(last.get());
                            }


                            configureDragger(view);

                            addView(view);
                            last = new WeakReference<View>(view);
                        }

                        configureView(view, fragment); // configure view up in case it is invisible when it shouldn't be

                        // Clearing first replaces any older view for the tab, so the stack never
                        // grows past one entry.
                        stack.clear();
                        stack.push(new holder(fragment, view, type, position));
                    }
                }
            }
        }
        else
        {
            // Views of fragments outside the split replace the shown view directly, with no
            // wrapper, no saved holder and no grabber event.
            if ( view != null )
            {
                if ( last != null )
                {
                    removeView(last.get());
                }

                addView(view);
                last = new WeakReference<View>(view);
                configureView(view, fragment);
            }
        }
    }



    /**
     * Posts GrabberEvent(false) when the view contains a menu icon or an overflow view, and
     * GrabberEvent(true) when it has neither.
     */
    private void configureDragger(View view)
    {
        Boolean hasTools = false;

        View menu_icon = view.findViewById(R.id.menu_icon);
        View overflow = view.findViewById(R.id.overflow);
        hasTools = menu_icon != null || overflow != null;

        if ( hasTools )
            UXEventBus.getDefault().post(new GrabberEvent(false));
        else
            UXEventBus.getDefault().post(new GrabberEvent(true));
    }

    private void configureDragger(Fragment f)
    {
        Boolean hasTools = false;

        if ( f instanceof OTFragment)
        {
            OTFragment fragment = (OTFragment)f;
            hasTools = fragment.getToolBarOptionsView() != null;
        }
        else if (f instanceof OTListFragment)
        {
            OTListFragment fragment = (OTListFragment)f;
            hasTools = fragment.getToolBarOptionsView() != null;
        }

        if ( hasTools )
            UXEventBus.getDefault().post(new GrabberEvent(false));
        else
            UXEventBus.getDefault().post(new GrabberEvent(true));
    }

    /**
     * Inflates the dragger wrapper layout without a parent and puts the given view inside it.
     */
    private RelativeLayout wrapView(View view)
    {
        RelativeLayout wrapper = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.dragger_wrapper, null);
        View top = wrapper.findViewById(R.id.split_dragger_vertical_top);

        view.setClickable(false);
        view.setFocusable(false);

        // A view can have only one parent, so it must leave its current one before addView. A view
        // with no parent makes this call throw, and the catch lets it be added anyway.
        try
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        catch (Throwable th)
        {

        }
        wrapper.addView(view);
        return wrapper;
    }

    private void configureView(View view, Fragment fragment)
    {
        // Nothing changes for a null view, for fragments shown in a popup, activity, burger menu
        // or dialog, or outside portrait orientation.
        if (view == null || inPopup(fragment) || inActivity(fragment) || inBurgerMenu(fragment) || inDialog(fragment))
            return;

        Configuration c = ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration();
        if ( c.orientation != Configuration.ORIENTATION_PORTRAIT)
            return;

        View menu_icon = view.findViewById(R.id.menu_icon);
        View overflow = view.findViewById(R.id.overflow);

        // The shared ToolbarFragment flag picks VISIBLE or INVISIBLE for both icons, so a hidden
        // icon keeps its space here.
        boolean visible = ToolbarFragment.mToolbarVisible;

        if (menu_icon != null )
        {
            if(visible == true)
            {
                menu_icon.setVisibility(VISIBLE);
            }
            else
            {
                menu_icon.setVisibility(INVISIBLE);
            }
        }

        if ( overflow != null)
        {
            if(visible == true)
                overflow.setVisibility(VISIBLE);
            else
                overflow.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        UXEventBus.getDefault().unregister(this);
        mRegistered = false;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (!mRegistered)
        {
            UXEventBus.getDefault().register(this);
            mRegistered = true;
        }
    }

    /**
     * Record for a saved tab view: the fragment that supplied it, the wrapper view, the event type
     * and the tab index.
     */
    public class holder
    {
        private Fragment fragment;
        private View view;
        private int type;
        private int position;
        public holder(Fragment fragment, View view, int type, int position)
        {
            this.fragment = fragment;
            this.view = view;
            this.type = type;
            this.position = position;
        }

        public Fragment getFragment()
        {
            return fragment;
        }

        public View getView()
        {
            return view;
        }

        public int getType()
        {
            return type;
        }

        public int getPosition()
        {
            return position;
        }
    }

    /**
     * Maps the fragment's target container id to a tab index: resourceguide_holder 0,
     * parrellel_holder 1, notes_holder 2, lookup_holder 3. Any other id, or a fragment that is
     * neither OTFragment nor OTListFragment, gives -1.
     */
    public int getTabPosition(Fragment fragment)
    {
        int position = -1;

        int targetId = -1;

        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            targetId = otfragment.getTargetContainer();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            targetId = otListFragment.getTargetContainer();
        }

        if ( targetId == R.id.resourceguide_holder_fragment_container)
        {
            position = 0;
        }
        else if (targetId == R.id.parrellel_holder_fragment_container)
        {
            position = 1;
        }
        else if ( targetId == R.id.notes_holder_fragment_container)
        {
            position = 2;
        }
        else if (targetId == R.id.lookup_holder_fragment_container)
        {
            position = 3;
        }
        return position;
    }

    /**
     * Returns the fragment's own popup flag only when its container's toolbar container is this
     * instance; any other fragment gives false. The container is read without a null check, so
     * callers pass fragments that already passed thisMessageIsForThisToolBarContainer. The
     * activity, burger menu and dialog checks below follow the same rule.
     */
    public boolean inPopup(Fragment fragment) {

        boolean popup = false;
        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            OTFragmentContainerInterface container = otfragment.getContainer();
            if ( container.getToolBarContainter() == this)
                popup = otfragment.inPopup();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            OTFragmentContainerInterface container = otListFragment.getContainer();
            if ( container.getToolBarContainter() == this)
                popup = otListFragment.inPopup();
        }
        return popup;
    }

    public boolean inActivity(Fragment fragment)
    {
        boolean activity = false;
        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            OTFragmentContainerInterface container = otfragment.getContainer();
            if ( container.getToolBarContainter() == this)
                activity = otfragment.inActivity();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            OTFragmentContainerInterface container = otListFragment.getContainer();
            if ( container.getToolBarContainter() == this)
                activity = otListFragment.inActivity();
        }
        return activity;
    }

    public boolean inBurgerMenu(Fragment fragment)
    {
        boolean menu = false;
        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            OTFragmentContainerInterface container = otfragment.getContainer();
            if ( container.getToolBarContainter() == this)
                menu = otfragment.inBurgerMenu();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            OTFragmentContainerInterface container = otListFragment.getContainer();
            if ( container.getToolBarContainter() == this)
                menu = otListFragment.inBurgerMenu();
        }
        return menu;
    }

    public boolean inDialog(Fragment fragment)
    {
        boolean dialog = false;
        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            OTFragmentContainerInterface container = otfragment.getContainer();
            if ( container.getToolBarContainter() == this)
                dialog = otfragment.inDialog();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            OTFragmentContainerInterface container = otListFragment.getContainer();
            if ( container.getToolBarContainter() == this)
                dialog = otListFragment.inDialog();
        }
        return dialog;
    }

    /**
     * True only for an OTFragment or OTListFragment whose container exists and names this instance
     * as its toolbar container.
     */
    public boolean thisMessageIsForThisToolBarContainer(Fragment fragment)
    {
        boolean isForUs = false;

        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;
            OTFragmentContainerInterface container = otfragment.getContainer();
            ToolBarContainer toolBar = container != null ? container.getToolBarContainter() : null;
            isForUs = toolBar == this;
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            OTFragmentContainerInterface container = otListFragment.getContainer();

            ToolBarContainer toolBar = container != null ? container.getToolBarContainter() : null;

            isForUs = toolBar == this;
        }
        return isForUs;
    }

    /**
     * Reads the fragment's inSplit flag; any other class of fragment counts as not in the split.
     */
    public boolean thisMessageForSplit(Fragment fragment)
    {
        boolean split = false;
        if ( fragment instanceof OTFragment)
        {
            OTFragment otfragment = (OTFragment)fragment;

            split = otfragment.inSplit();
        }
        else if ( fragment instanceof OTListFragment)
        {
            OTListFragment otListFragment = (OTListFragment)fragment;
            split = otListFragment.inSplit();
        }
        return split;
    }

    /**
     * Fades the shown view's menu icon and overflow in or out after a text click. Nothing happens
     * when the toolbar is locked or the dragger is fullscreen.
     */
    public void onEvent(final TextEngineClickEvent event)
    {
        if ( ToolbarFragment.isToolbarLocked(ActivityManager.Instance().GetAsQuabeVioMainActivity()))
            return;

        if ( DraggerPosition.getInstance().isFullscreen() )
            return;

        final int type = event.getType();
        // Only click types 1, 2 and 7 fade the icons.
        if ( type==1||
                type==2||
                type==7)
        {
            // When last is unset or the weak reference is empty, nothing
            // animates.
            final View viewUX = last != null ? last.get() : null;
            if ( viewUX != null )
            {
                View topBarUX = viewUX.findViewById(R.id.menu_icon);
                View topBarOptionsUX = viewUX.findViewById(R.id.overflow);

                final View overflow = topBarOptionsUX;
                final View menu = topBarUX;

                // Both ends follow the shared toolbar flag. When it is false the icons fade from 1
                // to 0 and end GONE; when it is true they fade from 0 to 1 and end VISIBLE.
                final int endVisibility = (!quabevio.melvovio.fragments.ToolbarFragment.mToolbarVisible?View.GONE:View.VISIBLE);
                final ValueAnimator alphaAnim = ValueAnimator.ofFloat(!quabevio.melvovio.fragments.ToolbarFragment.mToolbarVisible?1:0, !quabevio.melvovio.fragments.ToolbarFragment.mToolbarVisible?0:1);

                alphaAnim.setDuration(300);
                alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        Float value = (Float) animation.getAnimatedValue();
                        if (menu != null)
                            menu.setAlpha(value);
                        if (overflow != null)
                            overflow.setAlpha(value);
                    }
                });

                alphaAnim.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation)
                    {
                        // Icons are made visible first so that a fade-in can be seen, even for
                        // icons that started hidden.
                        if (menu != null)
                            menu.setVisibility(VISIBLE);
                        if (overflow != null)
                            overflow.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // GONE here differs from the INVISIBLE that configureView uses, so a
                        // faded-out icon gives up its space.
                        if (menu != null)
                            menu.setVisibility(endVisibility);
                        if (overflow != null)
                            overflow.setVisibility(endVisibility);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {
                    }
                });

                // The single 300 ms animator runs inside an AnimatorSet.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(alphaAnim);
                animatorSet.start();
            }
        }
    }
}
