/*
 * Tracks the fragments shown in the main window (window 1) and the split window (window 2, which
 * also takes window ID 7) as two stacks of FragmentData. Each window has a base fragment that is
 * shown whenever its stack is empty. A push either goes to the current popup dialog or creates the
 * fragment class by reflection, adds it to the matching container through a FragmentTransaction,
 * calls onHide on the old top and onShow on the new one. Popping reverses this and calls onShow on
 * the base fragment once a stack empties, while a third stack records focus order so back presses
 * reach the most recently focused fragment. The one shared instance comes from Instance(), and
 * setTextEngineFragments has to supply the base fragments before a push or pop reaches an empty
 * stack.
 */
package quabevio.melvovio.util;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.HistoryFragment;
import quabevio.melvovio.fragments.ImageFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.library.LibraryFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.views.util.ContentManager;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The constructor is private, so every fragment that receives this object through setContainer
 * shares the same stacks and focus state.
 */
public class FragmentStackManager implements OTFragmentContainerInterface
{
    /**
     * Entries pushed with WindowID 1, added to main_window_fragment_container above
     * text_engine_one.
     */
    private Stack<FragmentData> stack_win1;
    /**
     * Entries pushed with WindowID 2 or 7, added to split_window_fragment_container above split.
     */
    private Stack<FragmentData> stack_win2;
    /**
     * Fragments in the order they were focused, each present at most once because setFocused
     * removes before pushing; the top is the latest focus.
     */
    private Stack<Fragment>     stack_focused;

    /**
     * Held weakly; findFocusedFragment treats a cleared reference, or one that no longer matches
     * the top of stack_focused, as stale and falls back to that top.
     */
    private WeakReference<Fragment> focused_fragment;

    /**
     * Base fragment of window 1, visible when stack_win1 is empty; it is never an entry in any
     * stack.
     */
    private Fragment text_engine_one;
    /**
     * Only written and read through its accessors; push and pop never touch it.
     */
    private Fragment text_engine_two;

    /**
     * Base fragment of window 2, shown when stack_win2 is empty; getFragment returns it only if it
     * is a SplitFragment.
     */
    private Fragment split;

    private static FragmentStackManager singletonObject = null;
    boolean                             mIgnoreCore     = false;
    boolean                             mIsDirty        = false;

    /**
     * Makes f the current focus: the tracker is told first, then f moves to the top of
     * stack_focused without leaving an older copy behind. For example, focus order [A, B] with B
     * on top becomes [B, A] after setFocused(A).
     */
    @Override
    public void setFocused(Fragment f)
    {
        FragmentTracker.getInstance().postCurrent( f );

        stack_focused.remove( f );
        stack_focused.push( f );

        focused_fragment = new WeakReference<Fragment>( f );
    }

    /**
     * Compares the exact class recorded when the top split entry was pushed, so a subclass of c
     * does not match; an empty split stack gives false.
     */
    public boolean isClassOnTopInSplit( Class c )
    {
        if ( stack_win2.peekTop() == null ) return false;

        return ( stack_win2.peekTop().getclass() == c );
    }

    /**
     * Returns the top fragment of window 1 or 2, or that window's base fragment when its stack is
     * empty; any other window value gives null.
     */
    public Fragment peekTop( int window )
    {
        Fragment f = null;

        if ( window == 1 )
        {
            if ( stack_win1.peekTop() != null )
            {
                f = stack_win1.peekTop().getfragment();
            }
        }
        if ( window == 2 )
        {
            if ( stack_win2.peekTop() != null )
            {
                f = stack_win2.peekTop().getfragment();
            }
        }

        if ( f == null && window == 1 )
        {
            f = text_engine_one;
        }

        if ( f == null && window == 2 )
        {
            f = split;
        }

        return f;
    }

    /**
     * Returns true for an empty split stack without checking what the base fragment is, and
     * otherwise only when the top entry's fragment is a WebTextEngineFragment.
     */
    public boolean teOnTop()
    {
        FragmentData data = stack_win2.peekTop();

        if ( data == null )
        {
            return true;
        }

        return ( data.getfragment() instanceof WebTextEngineFragment );
    }

    /**
     * Like teOnTop(), but a non-empty split stack only counts when its top fragment is this same
     * instance.
     */
    public boolean teOnTop( WebTextEngineFragment editpointfragment )
    {
        FragmentData data = stack_win2.peekTop();

        if ( data == null )
        {
            return true;
        }

        return ( ( data.getfragment() instanceof WebTextEngineFragment ) && ( data.getfragment() == editpointfragment ) );
    }

    /**
     * Clears all three stacks, then installs both base fragments and registers this manager as
     * their container. Both arguments must be OTFragment instances for the casts. focused_fragment
     * is not reset here; findFocusedFragment re-syncs it against the now empty focus stack.
     */
    public void setTextEngineFragments( Fragment teFragment, Fragment staticSplitFragment )
    {
        stack_win1.purge();
        stack_win2.purge();
        stack_focused.purge();

        text_engine_one = teFragment;
        split = staticSplitFragment;
        ( (OTFragment) text_engine_one ).setContainer( this );
        ( (OTFragment) split ).setContainer( this );
    }

    /**
     * Prints the three stacks and the focus reference, framed above and below by the given label.
     */
    private void debug_dump_stacks( String type )
    {
        System.out.println( type );

        System.out.println( stack_win1.toString() );
        System.out.println( stack_win2.toString() );
        System.out.println( stack_focused.toString() );
        if ( focused_fragment != null )
        {
            System.out.println( "focused_fragment -->" + focused_fragment.toString() );
        }

        System.out.println( type );
    }

    /**
     * Lazily creates the shared instance; synchronized so two threads cannot both see null and
     * build separate managers.
     */
    public synchronized static FragmentStackManager Instance()
    {
        if ( singletonObject == null )
        {
            singletonObject = new FragmentStackManager();
        }
        return singletonObject;
    }

    private FragmentStackManager()
    {
        stack_win1 = new Stack<FragmentData>( "stack_win1" );
        stack_win2 = new Stack<FragmentData>( "stack_win2" );
        stack_focused = new Stack<Fragment>( "stack_focused" );
        focused_fragment = null;

        text_engine_one = null;
        text_engine_two = null;

        split = null;
    }

    /**
     * Window 1 is searched first; returns null when target is in neither stack, which _pop treats
     * as nothing to remove.
     */
    private Stack<FragmentData> getStackForFragment( Fragment target )
    {
        if ( isInStack( target, stack_win1 ) )
        {
            return stack_win1;
        }
        else if ( isInStack( target, stack_win2 ) )
        {
            return stack_win2;
        }
        return null;
    }

    /**
     * Matches by identity, not equals, scanning from the highest index down.
     */
    private boolean isInStack( Fragment f, Stack<FragmentData> s )
    {
        int i = s.size();
        while ( --i >= 0 )
        {
            FragmentData peek = s.peek( i );
            if ( f == peek.getfragment() )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Finds the entry for f by identity, checking window 1 before window 2, or returns null if f
     * is in neither.
     */
    private FragmentData findFragment( Fragment f )
    {
        Stack<FragmentData> todo = null;
        if ( isInStack( f, stack_win1 ) )
        {
            todo = stack_win1;
        }
        else if ( isInStack( f, stack_win2 ) )
        {
            todo = stack_win2;
        }

        if ( todo != null )
        {
            return findFragment( f, todo );
        }

        return null;
    }

    /**
     * Scanning from the highest index down means the entry with the larger index wins if the same
     * fragment appears twice.
     */
    private FragmentData findFragment( Fragment target, Stack<FragmentData> s )
    {
        int i = s.size();
        while ( --i >= 0 )
        {
            FragmentData peek = s.peek( i );
            if ( target == peek.getfragment() )
            {
                return peek;
            }
        }

        return null;
    }

    /**
     * Any stack value other than 1, including 7, checks the split stack.
     */
    private boolean isClassInStack( Class target, int stack )
    {
        return ( ( stack == 1 ) ? isClassInStack( target, stack_win1 ) : isClassInStack( target, stack_win2 ) );
    }

    /**
     * Pops every entry whose recorded class is exactly c, window 1 first, then window 2. Each
     * round searches again from index 0 because _pop changes the stack, and the loop ends once no
     * match remains; every pop runs the usual onHide and onShow callbacks.
     */
    public void removeAllOccurances( Class c )
    {
        Fragment target = getFragmentForClassInStack( c, 1 );
        while ( target != null )
        {
            _pop( target );
            target = getFragmentForClassInStack( c, 1 );
        }

        target = getFragmentForClassInStack( c, 2 );
        while ( target != null )
        {
            _pop( target );
            target = getFragmentForClassInStack( c, 2 );
        }
    }

    /**
     * Exact class match against the class recorded at push time.
     */
    private boolean isClassInStack( Class target, Stack<FragmentData> s )
    {
        int i = s.size();
        while ( --i >= 0 )
        {
            FragmentData peek = s.peek( i );
            if ( target == peek.getclass() )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the matching entry with the lowest index; any win other than 1 reads the split
     * stack.
     */
    private Fragment getFragmentForClassInStack( Class c, int win )
    {
        Stack<FragmentData> stack = ( win == 1 ) ? stack_win1 : stack_win2;
        int s = stack.size();

        for ( int i = 0; i < s; i++ )
        {
            FragmentData peek = stack.peek( i );
            if ( c == peek.getclass() )
            {
                return peek.getfragment();
            }
        }

        return null;
    }

    /**
     * Returns the fragment that should receive back presses. If the weakly held fragment is not
     * the top of stack_focused, for example because it was collected or popped, it is removed and
     * the reference is reset to the current top, which is null when the focus stack is empty.
     */
    private Fragment findFocusedFragment()
    {
        // drop a stale focus and fall back to the most recently focused fragment
        if ( stack_focused.peekTop() != focused_fragment.get() )
        {
            stack_focused.remove( focused_fragment.get() );
            focused_fragment = new WeakReference<Fragment>( stack_focused.peekTop() );
        }

        return focused_fragment.get();
    }

    /**
     * Consumes the back press only while a pushed fragment exists in either window; with both
     * stacks empty the base fragments are showing and false lets the caller handle it. It also
     * returns false when no focused fragment is found.
     */
    public boolean onBackPressed()
    {
        if ( !stack_win1.isEmpty() || !stack_win2.isEmpty() )
        {
            Fragment f = findFocusedFragment();
            if ( f == null )
            {
                return false;
            }
            ( (OTFragmentInterface) f ).onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Moves focus and the chain of entries opened from it to the top of its stack, keeping their
     * relative order, then shows only the top entry and hides the rest.
     */
    private void pullToTop( Fragment focus, int window )
    {
        // get stack
        Stack<FragmentData> stack = getStackForFragment( focus );

        // Collects the entries to move so they can be removed and re-added as a group.
        Queue<FragmentData> q = new LinkedList<FragmentData>();

        int s = stack.size();

        // Only the first entry holding focus is handled; the method returns right after it.
        for ( int i = 0; i < s; i++ )
        {
            FragmentData peek = stack.peek( i );
            if ( focus != peek.getfragment() )
            {
                continue;
            }

            //
            // add all the children to the queue
            //

            q.add( peek );

            // Follows a single chain: after each match focus becomes that child, so only entries
            // whose parent is the previous pick are taken. Example: for [A, B(parent A), C(parent
            // B), D(parent A)], pulling A collects A, B, C, and D is skipped because by then the
            // parent sought is C.
            for ( int c = i + 1; c < s; c++ )
            {
                FragmentData child_peek = stack.peek( c );
                if ( child_peek.getParent() == focus )
                {
                    q.add( child_peek );
                    focus = child_peek.getfragment();
                }
            }

            //
            // remove all those being added from old position
            //

            for ( FragmentData child : q )
            {
                // Removing each entry before pushing keeps it from appearing twice in the stack.
                stack.removeFragment( child.getfragment() );
            }

            //
            // add them to the top
            //

            for ( FragmentData child : q )
            {
                // Focus is set in queue order, so the last member of the chain, C in the example,
                // ends as the focused fragment.
                setFocused( child.getfragment() );
                stack.push( child );
            }

            // One transaction treats the entry at the last index as the top and shows it, hides
            // every other entry, and calls onShow or onHide to match.
            FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();
            // z switches to 1 only on the final iteration, so exactly one entry is shown.
            int z = 0;
            for ( int zz = 0; zz < stack.size(); zz++ )
            {
                FragmentData item = stack.peek( zz );
                if ( zz == ( stack.size() - 1 ) )
                {
                    z = 1;
                }

                if ( z == 1 )
                {
                    ft.show( item.getfragment() );
                    ( (OTFragmentInterface) item.getfragment() ).onShow();
                }
                else
                {
                    Fragment frag = item.getfragment();
                    ft.hide( item.getfragment() );
                    ( (OTFragmentInterface) frag ).onHide();
                }
            }

            // Allows state loss so the reorder still commits if the activity has already saved its
            // state.
            ft.commitAllowingStateLoss();

            return; // all done
        }
    }

    /**
     * Sends the fragment to the current popup dialog instead of a window stack in some cases. With
     * no top activity stack, a popup is used if any dialog is open. With a top stack and an
     * opener, a popup is used when the bundle targets R.id.fragment_container or any dialog is
     * open. Everything else is pushed with a normal commit.
     */
    @Override
    public void push( Class fragmentClass, Bundle bundle, Fragment opener )
    {
        if ( OTFragmentActivity.getTopStack() == null )
        {
            if ( OTFragmentPopup.getStackSize() != 0 )
            {
                OTFragmentPopup.launch( OTFragmentPopup.getCurrentDialog(), fragmentClass, bundle );
                return;
            }
        }
        else if ( opener != null )
        {
            // The bundle must be non-null here, and a missing TargetKey reads as 0.
            if ( bundle.getInt( FragmentTargetContainers.TargetKey ) == R.id.fragment_container )
            {
                OTFragmentPopup.launch( OTFragmentPopup.getCurrentDialog(), fragmentClass, bundle );
                return;
            }
            if ( OTFragmentPopup.getStackSize() != 0 )
            {
                OTFragmentPopup.launch( OTFragmentPopup.getCurrentDialog(), fragmentClass, bundle );
                return;
            }
        }

        push( fragmentClass, bundle, opener, false );
    }

    /**
     * Pushes onto the stack named by the bundle's WindowID: 1 for the main window, 2 or 7 for the
     * split window. A missing key reads as 0, and like any other value it creates no fragment,
     * though the duplicate check below still consults the split stack.
     */
    public void push( Class fragmentClass, Bundle b, Fragment opener, boolean allowStateLoss )
    {

        int windowToPushOn = b.getInt( "WindowID" );

        // A push with an opener skips this check and always tries to create a new instance.
        if ( opener == null && ( isClassInStack( fragmentClass, windowToPushOn ) ) )
        {
            // these are the things allowed to have multiple of in the stack
            if ( fragmentClass != SearchFragment.class && fragmentClass != ImageFragment.class && fragmentClass != HistoryFragment.class )
            {
                // AnnotationEditFragment is replaced rather than reused: every copy in both
                // windows is popped, then control falls through to create a fresh one.
                if ( fragmentClass == AnnotationEditFragment.class )
                {
                    removeAllOccurances( AnnotationEditFragment.class );
                }
                else
                {
                    if ( windowToPushOn == 2 )
                    {
                        // turn on the split window if this is where the fragment lives
                        DisplayMapping.Instance().openSecondaryWindow();
                    }

                    // pull that fragment to the top
                    Fragment focus = getFragmentForClassInStack( fragmentClass, windowToPushOn );
                    ( (OTFragmentInterface) focus ).setContainer( this );
                    // Reuses the existing instance with the lowest index: it and its chain of
                    // opened fragments move to the top, and no new fragment is created.
                    pullToTop( focus, windowToPushOn );
                    return; // done
                }
            }
        }

        // newInstance needs an accessible no-argument constructor; any failure is swallowed and
        // the push is dropped with no state changed.
        if ( windowToPushOn == 1 )
        {

            Fragment newFragment = null;

            try
            {
                newFragment = (Fragment) fragmentClass.newInstance();
            }
            catch (Throwable throwable)
            {

            }

            if ( newFragment == null )
            {
                return;
            }
            // The base text engine gets onHide only on the first push onto an empty stack.
            if ( stack_win1.isEmpty() )
            {
                ( (OTFragmentInterface) text_engine_one ).onHide();
            }
            newFragment.setArguments( b );
            ( (OTFragmentInterface) newFragment ).setContainer( this );
            FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

            ft.add( R.id.main_window_fragment_container, newFragment );
            // The caller decides whether a commit after the activity saved its state is tolerated;
            // the split branch always tolerates it.
            if ( allowStateLoss )
            {
                ft.commitAllowingStateLoss();
            }
            else
            {
                ft.commit();
            }

            FragmentData list = new FragmentData( windowToPushOn, fragmentClass, b, newFragment, opener );

            // Focus moves first, the old top gets onHide, then the new entry is pushed and show()
            // commits a transaction that shows it and calls onShow.
            setFocused( newFragment );
            hide( stack_win1 );
            stack_win1.push( list );
            show( stack_win1 );

        }
        else if ( windowToPushOn == 2 || windowToPushOn == 7 )
        {

            // Same sequence as window 1, but into the split container; window 7 entries share
            // stack_win2 and keep 7 as their recorded window.
            Fragment newFragment = null;
            try
            {
                newFragment = (Fragment) fragmentClass.newInstance();
            }
            catch (Throwable throwable)
            {

            }
            if ( newFragment == null )
            {
                return;
            }
            // split may be unset, so the base onHide is guarded here.
            if ( stack_win2.isEmpty() && split != null )
            {
                ( (OTFragmentInterface) split ).onHide();
            }
            newFragment.setArguments( b );
            ( (OTFragmentInterface) newFragment ).setContainer( this );
            FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

            ft.add( R.id.split_window_fragment_container, newFragment );
            ft.commitAllowingStateLoss();

            FragmentData list = new FragmentData( windowToPushOn, fragmentClass, b, newFragment, opener );

            setFocused( newFragment );
            hide( stack_win2 );
            stack_win2.push( list );
            show( stack_win2 );
        }

    }

    /**
     * Builds the replacement and swaps it in with one transaction that removes other and adds the
     * new fragment. replace() has already taken other out of the window stack, so hide() calls
     * onHide on whichever entry is now on top. Only WindowID 1 or 2 does anything; 7 and any other
     * value return without creating a fragment.
     */
    private void _replace( Fragment other, Class fragmentClass, Bundle b )
    {
        int windowToPushOn = b.getInt( "WindowID" );

        if ( windowToPushOn == 1 )
        {

            Fragment replaceWith = null;

            try
            {
                replaceWith = (Fragment) fragmentClass.newInstance();
            }
            catch (Throwable throwable)
            {

            }

            if ( replaceWith == null )
            {
                return;
            }

            replaceWith.setArguments( b );

            ( (OTFragmentInterface) replaceWith ).setContainer( this );
            FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

            // Remove and add go into the same transaction and are committed together.
            ft.remove( other );

            ft.add( R.id.main_window_fragment_container, replaceWith );
            ft.commit();

            FragmentData list = new FragmentData( windowToPushOn, fragmentClass, b, replaceWith, null );

            setFocused( replaceWith );
            hide( stack_win1 );
            stack_win1.push( list );
            show( stack_win1 );

            stack_focused.remove( other );
            stack_win1.removeFragment( other );
        }
        else if ( windowToPushOn == 2 )
        {

            Fragment replaceWith = null;

            try
            {
                replaceWith = (Fragment) fragmentClass.newInstance();
            }
            catch (Throwable throwable)
            {

            }
            if ( replaceWith == null )
            {
                return;
            }

            replaceWith.setArguments( b );
            ( (OTFragmentInterface) replaceWith ).setContainer( this );
            FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

            ft.remove( other );
            ft.add( R.id.split_window_fragment_container, replaceWith );
            ft.commit();

            FragmentData list = new FragmentData( windowToPushOn, fragmentClass, b, replaceWith, null );

            setFocused( replaceWith );
            hide( stack_win2 );
            stack_win2.push( list );
            show( stack_win2 );

            stack_focused.remove( other );
            stack_win2.removeFragment( other );
        }
    }

    /**
     * Records where other lived and the total entry count before removing it, so that a _replace
     * that pushed nothing can be detected afterwards.
     */
    @Override
    public void replace( Fragment other, Class c, Bundle b )
    {
        Stack<FragmentData> ostack = getStackForFragment( other );
        FragmentData odata = findFragment( other );
        // Example: with two entries in window 1 and one in window 2, count is 3. Removal leaves 2
        // and a successful _replace brings it back to 3, while a failed one leaves 2 and triggers
        // the restore below.
        int count = stack_win1.size() + stack_win2.size();
        if ( stack_win1.removeFragment( other ) )
        {
            stack_focused.remove( other );
            _replace( other, c, b );
        }
        else if ( stack_win2.removeFragment( other ) )
        {
            stack_focused.remove( other );
            _replace( other, c, b );
        }
        // nothing took its place, so keep tracking the old fragment
        if ( ostack != null && odata != null && stack_win1.size() + stack_win2.size() < count )
        {
            // The old entry goes back on top of its stack, not at its former index, and becomes
            // focused again.
            ostack.push( odata );
            setFocused( other );
        }
    }

    /**
     * A search fragment is never popped alone: popping any SearchFragment removes every one in
     * both windows. Other fragments go through _pop, which does nothing beyond the focus stack for
     * a fragment in neither window stack.
     */
    @Override
    public void pop( Fragment f )
    {
        FragmentData fdata = findFragment( f );

        if ( fdata != null && fdata.getclass() == SearchFragment.class )
        {
            // get rid of every search in both window stacks
            removeAllOccurances( SearchFragment.class );
        }
        else
        {
            _pop( f );
        }
    }

    /**
     * Removes popThis from focus order first, even when it is in no window stack. It then calls
     * onHide on the current top, drops the entry, removes the fragment through a committed
     * transaction, and shows the new top, or the window's base fragment when the stack is now
     * empty.
     */
    private void _pop( Fragment popThis )
    {
        stack_focused.remove( popThis );

        // get stack
        Stack<FragmentData> stack = getStackForFragment( popThis );

        if ( stack == null )
        {
            return;
        }

        // hide stack //
        hide( stack );

        // pop //
        stack.removeFragment( popThis );

        // do transaction
        FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

        ft.remove( popThis );
        ft.commit();

        // If popThis was not the top, the same top fragment gets onHide above and onShow here.
        show( stack );

        // The base fragments only get the onShow callback; no transaction is committed for them
        // here.
        if ( stack == stack_win1 )
        {
            if ( stack_win1.isEmpty() )
            {
                ( (OTFragmentInterface) text_engine_one ).onShow();
            }
        }
        else if ( stack == stack_win2 )
        {
            if ( stack_win2.isEmpty() )
            {
                ( (OTFragmentInterface) split ).onShow();
            }
        }

    }

    /**
     * Shows the top entry's fragment in its own transaction, allowing state loss, then calls
     * onShow; an empty stack does nothing.
     */
    private void show( Stack<FragmentData> stack )
    {
        FragmentData data = stack.peekTop();
        if ( data != null )
        {
            Fragment cfrag = data.getfragment();
            if ( cfrag != null )
            {
                FragmentTransaction ft = ContentManager.Instance().getSupportFragmentManager().beginTransaction();

                ft.show( cfrag );
                ft.commitAllowingStateLoss();

                ( (OTFragmentInterface) cfrag ).onShow();

            }
        }
    }

    /**
     * Only calls onHide on the top fragment; unlike show(), it commits no transaction.
     */
    private void hide( Stack<FragmentData> stack )
    {
        FragmentData data = stack.peekTop();
        if ( data != null )
        {
            Fragment cfrag = data.getfragment();
            if ( cfrag != null )
            {
                ( (OTFragmentInterface) cfrag ).onHide();
            }
        }
    }

    /**
     * A LibraryFragment clears its whole window. Otherwise entries marked popTree are popped from
     * the top down, and f itself is popped only when none were. f must be in a window stack,
     * because its entry is read without a null check.
     */
    @Override
    public void popToRoot( Fragment f )
    {
        Stack<FragmentData> stack = getStackForFragment( f );
        FragmentData fdata = findFragment( f );
        if ( fdata.getclass() == LibraryFragment.class )
            popAll( fdata.getwindow() );
        else
        {
            // Example: for [X, Y(popTree), Z(popTree)] with f = Z, _popToRoot pops Z then Y and
            // returns 2, so pop(f) is skipped. With no popTree entry on top it returns 0 and only
            // f is popped.
            int v = ( stack != null ) ? _popToRoot( stack ) : 0;
            if ( v == 0 )
                pop( f );
        }
    }

    /**
     * Counts the entries popped from the top; it stops at the first entry whose bundle lacks
     * popTree or has it false.
     */
    private int _popToRoot( Stack<FragmentData> stack )
    {
        FragmentData cfdata = stack.peekTop();
        int i = 0;
        while ( cfdata != null && cfdata.getbundle().getBoolean( "popTree" ) == true )
        {
            Fragment cFragment = cfdata.getfragment();
            pop( cFragment );
            cfdata = stack.peekTop();
            i++;
        }
        return i;
    }

    /**
     * Only windows 1 and 2 are handled; other values, including 7, pop nothing.
     */
    public void popAll( long window )
    {
        if ( window == 1 )
        {
            popAllInWin1();
        }
        else
        {
            if ( window == 2 )
            {
                popAllInWin2();
            }
        }
    }

    /**
     * Pops from the top until empty, ending with onShow on split. Each pop goes through pop(), so
     * reaching a SearchFragment also removes search fragments from window 1.
     */
    @Override
    public void popAllInWin2()
    {
        FragmentData fdata = stack_win2.peekTop();
        while ( fdata != null )
        {
            Fragment cFragment = fdata.getfragment();
            pop( cFragment );
            fdata = stack_win2.peekTop();
        }
    }

    /**
     * Clears window 1 first, then the split window.
     */
    @Override
    public void popAll()
    {
        popAllInWin1();
        popAllInWin2();
    }

    /**
     * Intermediate tops may get onShow and onHide as entries above them go, and the loop ends with
     * onShow on text_engine_one.
     */
    @Override
    public void popAllInWin1()
    {
        FragmentData fdata = stack_win1.peekTop();
        while ( fdata != null )
        {
            Fragment cFragment = fdata.getfragment();
            pop( cFragment );
            fdata = stack_win1.peekTop();
        }
    }

    public Fragment getTextEngine1Fragment()
    {
        return text_engine_one;
    }

    public void setTextEngine2Fragment( Fragment f )
    {
        text_engine_two = f;
    }

    public Fragment getTextEngine2Fragment()
    {
        return text_engine_two;
    }

    /**
     * Always returns null; peekTop(int) is the lookup that reads the stacks.
     */
    @Override
    public Fragment peek( int window )
    {
        return null;
    }

    /**
     * Goes through findFocusedFragment, so reading the focus may also prune a stale entry from
     * stack_focused.
     */
    @Override
    public Fragment getFocused()
    {
        return findFocusedFragment();
    }

    /**
     * Counts only split window entries.
     */
    @Override
    public int numberElements()
    {
        return stack_win2.size();
    }

    @Override
    public void pop()
    {
    }

    /**
     * Always returns the main activity's split toolbar container, whichever window asks.
     */
    @Override
    public ToolBarContainer getToolBarContainter()
    {
        return ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitToolBarContainer();
    }

    @Override
    public View getAnchor()
    {
        return null;
    }

    /**
     * Returns 0 for every window and fragment.
     */
    public int getOffsetToolbarHeight( long window, WebTextEngineFragment teFragment )
    {
        return 0;
    }

    @Override
    public void setVolumeHandler( VolumeHandler volumeHandler )
    {

    }

    /**
     * Reports true for every window.
     */
    public boolean getTextEngineVisablity( int windowId )
    {
        return true;
    }

    /**
     * Window 2 yields split only when it is a SplitFragment, and other IDs give null; pushed
     * fragments are never returned.
     */
    public Fragment getFragment( int windowID )
    {
        Fragment rc = null;

        if ( windowID == 1 )
        {
            rc = text_engine_one;
        }
        else if ( windowID == 2 && ( split instanceof SplitFragment ) )
        {
            rc = split;
        }

        return rc;
    }

    /**
     * Casts the stored base fragments; window 2 reads text_engine_two, not split, and other IDs
     * give null.
     */
    public WebTextEngineFragment getTextEngineFragment( int windowID )
    {
        WebTextEngineFragment rc = null;

        if ( windowID == 1 )
        {
            rc = (WebTextEngineFragment) text_engine_one;
        }
        else if ( windowID == 2 )
        {
            rc = (WebTextEngineFragment) text_engine_two;
        }

        return rc;
    }

    /**
     * Any failure while reading the top, such as an empty split stack, is caught and yields null.
     */
    public Fragment getTopFragmentInSplit()
    {
        Fragment f = null;

        try
        {
            f = stack_win2.peekTop().getfragment();
        }
        catch (Throwable t)
        {
        }

        return f;
    }

}
