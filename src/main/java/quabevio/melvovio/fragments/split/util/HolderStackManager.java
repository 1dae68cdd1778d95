/*
 * Manages one split-view holder container by keeping a stack of FragmentData records (holderStack)
 * in step with the fragments added to the container through FragmentManager transactions, plus a
 * separate stack_focused that orders fragments by most recent focus. A push does one of four
 * things: reuses an existing instance by pulling it and its child chain to the top, routes the
 * request into a popup, re-shows a hidden library, or creates and adds a new fragment. A pop
 * removes the entry from both stacks, drops it from the manager and shows the new top. For most
 * pushes and pops, onHide goes to the old top before the stack changes and onShow to the new top
 * after it. The parallel holder hides and shows its LibrarySplitFragment instead of removing it,
 * and tracks that with library_visable.
 */
package quabevio.melvovio.fragments.split.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.ToolBarContainer;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.AnnotationEditFragment;
import quabevio.melvovio.fragments.HistoryFragment;
import quabevio.melvovio.fragments.ImageFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.library.LibraryFragment;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.search.SearchFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.interfaces.VolumeHandler;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.FragmentData;
import quabevio.melvovio.util.Stack;
import quabevio.melvovio.util.UniversalFocusManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class HolderStackManager implements OTFragmentContainerInterface {

	/**
	 * View ID that fragments are added into; it also selects the special behaviour for the
	 * parallel, resource guide and lookup holders.
	 */
	private int containerID;
	private int position;

	/**
	 * Index 0 is the bottom and size()-1 the top, as the loops in pullToTop and isClassInStack
	 * rely on.
	 */
	private Stack<FragmentData> holderStack = new Stack<FragmentData>("holderStack");
	/**
	 * Setting focus removes a fragment and pushes it again, so each fragment appears here at most
	 * once and the top is the most recently focused.
	 */
	private Stack<Fragment> stack_focused = new Stack<Fragment>("focusedStack");
	/**
	 * Held weakly; findFocusedFragment checks it against the top of stack_focused before returning
	 * it.
	 */
	private WeakReference<Fragment> focused_fragment = null;
	/**
	 * True while the parallel holder's library is shown; numberElements reads it to leave a hidden
	 * library out of the count.
	 */
	private boolean library_visable = false;

	/**
	 * Set by the four-argument push to each new WebTextEngineFragment; pops do not clear it.
	 */
	Fragment lastTextEngine = null;

	FragmentManager fragmentManager;
	
	public HolderStackManager(int containerID, int position, FragmentManager fragmentManager)
	{
		this.containerID = containerID;
		this.position = position;
		this.fragmentManager = fragmentManager;
	}
	
	public int getContainerID() { return containerID; }
	public int getPosition() { return position; }

	@Override
	public void pop( Fragment fragment )
	{
        // A search entry may have several instances, so popping any one of them removes every
        // SearchFragment; any failure is logged to Crashlytics instead of propagating.
        try {
            FragmentData fragmentPopData = findFragment(fragment);

            if (fragmentPopData!= null && (fragmentPopData.getclass() == SearchFragment.class)) {
                removeAllOccurances(SearchFragment.class);
            } else {
                _pop(fragment);
            }
        } catch (Throwable e) {
            CrashlyticsDelegate.Companion.logException(e);
        }
    }

	@Override
	public void pop()
	{
		// in the parallel holder a library on top is hidden instead of popped
		if (containerID == R.id.parrellel_holder_fragment_container) {
			// The library record stays in holderStack; only its view is hidden.
			FragmentData top = holderStack.peekTop();
			if (top != null) {
				Fragment libStatus = top.getfragment();
				if (libStatus instanceof LibrarySplitFragment) {
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.hide(libStatus);
					transaction.commit();
					library_visable = false;
					((OTFragmentInterface) libStatus).onHide();
					// peek(0) is the bottom entry, which gets onShow once the library above it is
					// hidden.
					Fragment tEngine = holderStack.peek(0).getfragment();
					((OTFragmentInterface) tEngine).onShow();
					return;
				}
			}
		}
		// Going through pop(Fragment) keeps the search rule for the top entry.
		FragmentData data = holderStack.peekTop();
		if (data != null) {
			Fragment fragment = data.getfragment();
			if (fragment != null) {
				pop(fragment);
			}
		}
	}

	@Override
	public void popToRoot( Fragment fragment)
	{
		int i=0;
		Stack <FragmentData> stack = holderStack;


		FragmentData fragmentData = findFragment( fragment);
		// A LibraryFragment at this point clears the whole holder instead of unwinding the popTree
		// chain.
		if( fragmentData.getclass() == LibraryFragment.class )
		{
			popAll();
			return;
		}
		else
		{
			// Example: if the top two entries carry popTree true and the third does not, i is 2
			// and the given fragment is not popped again; with no flagged entries i is 0 and a
			// single pop follows.
			i = (stack != null) ? _popToRoot( stack) : 0;
		}

		if( i==0 )
		{
			// all we need to do is pop
			pop( fragment);


		}
	}

	@Override
	public void popAllInWin1()
	{
		// Both windows map to this one holder, so each clears the same stack.
		popAll();
	}

	@Override
	public void popAllInWin2()
	{
		popAll();
	}

	@Override
	public void popAll()
	{
		// The top is read again after each pop because one pop can remove several search entries;
		// the loop ends once the stack is empty.
		FragmentData fragmentData = holderStack.peekTop();
		while( fragmentData != null )
		{
			pop( fragmentData.getfragment() );
			fragmentData = holderStack.peekTop();
		}
	}

	@Override
	public void push( Class fragmentClass, Bundle args, Fragment parent)
	{
		if( containerID == R.id.parrellel_holder_fragment_container && fragmentClass == LibrarySplitFragment.class )
		{
			library_visable = true;
		}

		if( containerID == R.id.parrellel_holder_fragment_container )
		{
			// if a library is on top, show it again
			FragmentData top = holderStack.peekTop();
			// With a library on top of the parallel holder, a push only shows the library again
			// and returns, so the requested class is not created.
			if(top != null ) {
                Fragment visualFragment = top.getfragment();
                if (visualFragment instanceof LibrarySplitFragment) {
                    library_visable = true;
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(visualFragment);
                    transaction.commit();
                    ((OTFragmentInterface) visualFragment).onShow();
                    UXEventBus.getDefault().post(new WebTextEngineFragment.TextEngineFinishing(2));
                    return;
                }
                // Otherwise the same event is posted 10 ms later on the main looper and the push
                // goes on.
                new Handler(Looper.getMainLooper()).postDelayed(() -> UXEventBus.getDefault().post(new WebTextEngineFragment.TextEngineFinishing(2)), 10);
            }
		}


		// Resource guide and lookup holders never redirect into popups.
		if (containerID != R.id.resourceguide_holder_fragment_container && containerID != R.id.lookup_holder_fragment_container) {
			// if no activity active in stack, check popups
			if (OTFragmentActivity.getTopStack() == null) { // There are no activities on the stack
				if (OTFragmentPopup.getStackSize() != 0) {
					OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentClass, args);
					return;
				}
			} else if (parent != null) {
				// args must be non-null here; a missing target key reads as 0, so it does not
				// match fragment_container.
				int targetID = args.getInt(FragmentTargetContainers.TargetKey);
				if (targetID == R.id.fragment_container) {
					// must go into popup
					OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentClass, args);
					return;
				} else {
					if (OTFragmentPopup.getStackSize() != 0) { // popups are showing
						OTFragmentPopup.launch(OTFragmentPopup.getCurrentDialog(), fragmentClass, args);
						return;
					}
				}
			}
		}

		// Every push that reaches this line takes the unanimated path.
		this.push( fragmentClass, args, parent, false);
	}

	@Override
	public void replace( Fragment currentFragment, Class fragmentClass, Bundle args)
	{
		// Nothing happens unless currentFragment has a record in this holder.
		if( holderStack.removeFragment(currentFragment) )
		{
			stack_focused.remove(currentFragment);
			_replace( currentFragment, fragmentClass, args );
		}
	}

	@Override
	public View getAnchor() {
		return null;
	}
	
	@Override
    public void setFocused( Fragment fragment) { 		
        // Removing before pushing moves an already focused fragment to the top without creating a
        // duplicate.
        FragmentTracker.getInstance().postCurrent( fragment );
        stack_focused.remove(fragment);
        stack_focused.push( fragment);
		focused_fragment = new WeakReference<Fragment>( fragment );
    	UniversalFocusManager.setFocused( fragment );
    }
    @Override
    public Fragment getFocused()
    {
        return findFocusedFragment();
    }
	
    @Override
    public Fragment peek( int index )
    {
        // A negative index gives null without touching the focus stack.
        if( index >= 0 )
            return stack_focused.peek( index );
        return null;
    }
    
    @Override
	public int numberElements()
	{
		// Example: stack [text engine, library] with the library hidden gives 2, minus 1, so 1; a
		// stack of one entry is never reduced.
		int ret = holderStack.size();

		// if we are the para holder, let's not count the library fragment
		if( containerID == R.id.parrellel_holder_fragment_container && ret > 1) {
			if (!library_visable && isClassInStack(LibrarySplitFragment.class))
				ret--;
		}
		return ret;
    }
    
    @Override
	public ToolBarContainer getToolBarContainter()
	{
    	return ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitToolBarContainer();
	}

	@Override
	public void setVolumeHandler(VolumeHandler volumeHandler) {

	}

	public void push( Class fragmentClass, Bundle args, Fragment parent, boolean animate)
	{
		// A missing WindowID reads as 0; args must be non-null.
		int windowID = args.getInt("WindowID");

		// Only pushes without a parent are checked for an existing instance. Search, Image and
		// History fragments may repeat. Any existing AnnotationEditFragment is removed and a fresh
		// one is created. For any other class, the existing instance is brought forward.
		if (parent == null) {
			if (isClassInStack(fragmentClass) && fragmentClass != SearchFragment.class &&
					fragmentClass != ImageFragment.class && fragmentClass != HistoryFragment.class ) {  // these classes can have multiple instances
				if( fragmentClass == AnnotationEditFragment.class ) // we can only allow one instance of this ever
				{
					removeAllOccurances( fragmentClass );
				}
				else {
					// there is already one in the stack, let's just pull it to the top and quit.
					Fragment topFragment = getFragmentForClassInStack(fragmentClass);

					((OTFragmentInterface)topFragment).setContainer( this );
					pullToTop(topFragment, windowID);
					return;
				} // else
			}
		}


		Fragment fragment = null;
		try {
			// Needs a public no-argument constructor; any failure leaves fragment null and the
			// push does nothing.
			fragment = (Fragment)fragmentClass.newInstance();
		} catch (Throwable e2) {
		}
		if (fragment != null ){
			// set up android stuff
			fragment.setArguments(args);
            ((OTFragmentInterface)fragment).setContainer( this );


			FragmentTransaction transaction = fragmentManager.beginTransaction();

			transaction.add(containerID, fragment );

			transaction.commitAllowingStateLoss();

			if( fragment instanceof WebTextEngineFragment )
				lastTextEngine = fragment;


            // The parent is recorded so that pullToTop can move children together with it.
            FragmentData fragmentData = new FragmentData(windowID, fragmentClass, args, fragment, parent);

            // Focus comes first, then onHide goes to the old top, the record is pushed, and show()
            // shows the new top and calls onShow.
            setFocused( fragment);
            hide( holderStack );
            holderStack.push( fragmentData );
            show(holderStack);

            	
		}	
	}	
	

	///////////////////////////////////// Private Methods ///////////////////////////////////////

	private boolean isClassInStack(Class fragmentClass) {
		// Only an exact class match counts; subclasses are not found.
		Stack<FragmentData> stack = holderStack;

		int size = stack.size();
		for( int i=(size-1) ; i >=0  ; --i )
		{
			FragmentData current = stack.peek(i);
			if( fragmentClass == current.getclass() )
				return true;
		}
		return false;
	}

	/**
	 * Only the onHide callback is sent; no hide transaction is committed.
	 */
	private void hide( Stack<FragmentData> stack )
	{
		FragmentData fragmentData = stack.peekTop();
		if (fragmentData != null) {
			Fragment fragment = fragmentData.getfragment();
			if (fragment != null) {
				((OTFragmentInterface) fragment).onHide();
			}
		}
	}

	/**
	 * Each round removes the lowest instance of theClass, and _pop shows whichever entry is then
	 * on top; the loop ends when none remains.
	 */
	public void removeAllOccurances( Class theClass )
	{
		Fragment fragment = getFragmentForClassInStack(theClass);
		while( fragment != null )
		{
			_pop( fragment);
			fragment = getFragmentForClassInStack(theClass);
		}
	}

	private Fragment getFragmentForClassInStack( Class theClass )
	{
		Fragment ret = null;
		Stack<FragmentData> stack = holderStack;

		int size = stack.size();
		// The scan runs bottom-up, so it returns the oldest instance.
		for( int i=0 ; i < size  ; ++i )
		{
			FragmentData current = stack.peek( i);
			if( theClass == current.getclass() ) {
				ret = current.getfragment();
				break;
			}
		}
		return ret;
	}

	private void _pop( Fragment fragment )
	{
		// The fragment leaves the focus stack first, so findFocusedFragment falls back to the
		// previous focus.
		stack_focused.remove( fragment );
		Stack<FragmentData> stack = holderStack;
		if(stack == null) {
			return;
		}
		// onHide goes to the current top even when the fragment being removed sits lower in the
		// stack.
		hide( stack);
		stack.removeFragment( fragment);

		// android stuff
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		transaction.remove(fragment);
		// commitAllowingStateLoss does not throw if called after the state has been
		// saved.
		transaction.commitAllowingStateLoss();
		// android stuff

		show(stack);
		// The back button is refreshed against the new top after the removal.
		refreshSplitBackButton();
	}

	private void show(Stack<FragmentData> stack) {
		FragmentData fragmentData = stack.peekTop();
		if (fragmentData != null) {
            Fragment fragment = fragmentData.getfragment();
			if (fragment != null) {
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.show(fragment);
				transaction.commitAllowingStateLoss();
				((OTFragmentInterface) fragment).onShow();
			}
		}
	}

	/**
	 * Moves a fragment and the chain of entries pushed from it to the top while keeping their
	 * order. Example: with [A, B(parent A), C, D(parent B)], pulling A collects A, B and D, giving
	 * [C, A, B, D].
	 */
	private void pullToTop(Fragment fragment,int windowID )
	{
		Stack<FragmentData> stack = holderStack;

		Queue<FragmentData> queue = new LinkedList<FragmentData>();

		int size = stack.size();
		for( int i=0 ; i < size  ; ++i )
		{
			FragmentData current = stack.peek( i);
			if( fragment == current.getfragment() )
			{
				queue.add(current);

				// collect the chain of children pushed from this fragment
				for( int j=i+1 ; j < size  ; ++j )
				{
					FragmentData current2 = stack.peek( j);
					// After a match, only children of the newest collected entry are followed, so
					// a later sibling of that entry stays in place.
					if( current2.getParent() == fragment )
					{
						queue.add( current2 );
						fragment = current2.getfragment();
					}
				}

				Iterator<FragmentData> it = queue.iterator();
				while( it.hasNext() )
					stack.removeFragment( it.next().getfragment());

				it = queue.iterator();
				while( it.hasNext() )
				{
					FragmentData fragmentData= it.next();
					// Each entry gets focus as it is pushed, which leaves the last one in the
					// chain focused.
					setFocused( fragmentData.getfragment());
					stack.push( fragmentData );
				}

				FragmentTransaction transaction = fragmentManager.beginTransaction();
				boolean top = false;
				// Every entry except the top is hidden by the transaction and told onHide; the top
				// is shown by it and gets onShow.
				for( int j=0 ; j < holderStack.size()  ; ++j )
				{
					FragmentData fragmentData = holderStack.peek( j);
					if( j == (holderStack.size() -1) )
					{
						top = true;
					}
					if( top )
					{
						transaction.show(fragmentData.getfragment());
						((OTFragmentInterface)fragmentData.getfragment()).onShow();
					}
					else
					{
                        Fragment frag = fragmentData.getfragment();
                        transaction.hide(fragmentData.getfragment());
						((OTFragmentInterface)frag).onHide();
					}

				}
				// All hide and show changes go into one transaction, committed once.
				transaction.commitAllowingStateLoss();
				// Only the first matching entry is handled; the stack has already been reordered.
				break;
			}
		}
	}

	private FragmentData findFragment( Fragment fragmentToFind )
	{
		return findFragment( fragmentToFind, holderStack );
	}

	/**
	 * Searches top-down by identity and returns null when the fragment is not in the stack.
	 */
	private FragmentData findFragment( Fragment fragmentToFind, Stack<FragmentData> stack )
	{
		FragmentData ret = null;
		for( int i=(stack.size()-1) ; i >=0 ; --i )
		{
			FragmentData current = stack.peek(i);
			if( fragmentToFind == current.getfragment() )
			{
				ret = current;
				break;
			}
		}

		return ret;
	}
	/**
	 * Pops from the top while the top entry's bundle has popTree set, which defaults to false when
	 * absent, and returns how many were popped.
	 */
	private int _popToRoot( Stack<FragmentData> stack )
	{
		int i=0;

		FragmentData current = stack.peekTop();

		// we need to pop until we get there
		while( current != null && current.getbundle().getBoolean("popTree") )
		{
			pop( current.getfragment() );
			++i;
			current = stack.peekTop();
		}

		return i;
	}

	/**
	 * replace() has already dropped currentFragment's record, so hide() notifies the entry below
	 * it. The new record has no parent, so it never moves as the child of another entry in
	 * pullToTop.
	 */
	private void _replace( Fragment currentFragment, Class fragmentClass, Bundle args)
	{
		int windowID = args.getInt("WindowID");

		Fragment fragment = null;
		try {
			fragment = (Fragment)fragmentClass.newInstance();
		} catch (Throwable e2) {
		}

		if (fragment != null )
		{
			// set up android stuff
			fragment.setArguments(args);
			((OTFragmentInterface)fragment).setContainer( this );

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(currentFragment);
			transaction.add(containerID, fragment );
			transaction.commit();
			
            FragmentData fragmentData = new FragmentData( windowID, fragmentClass, args, fragment, null);

            setFocused( fragment );
			hide( holderStack );
			holderStack.push( fragmentData );
			show( holderStack );
			stack_focused.remove(currentFragment);
			holderStack.removeFragment( currentFragment );
		}
	}

    /**
     * If the cached focus is no longer on top of stack_focused, it is removed and the top takes
     * its place. Example: once X is popped, Y becomes focused. Returns null if nothing was ever
     * focused.
     */
    private Fragment findFocusedFragment()
    {
		if( focused_fragment != null ) {
			if (stack_focused != null && stack_focused.peekTop() != focused_fragment.get()) {
				stack_focused.remove(focused_fragment.get());
				focused_fragment = new WeakReference<>(stack_focused.peekTop());
			}
		}
    	return focused_fragment != null ? focused_fragment.get() : null;

    }
	
	public boolean isLibraryVisable() {return library_visable; }
	public Fragment getTextEngineFragment() {return lastTextEngine; }

	/**
	 * Only an OTFragment on top gets refreshBackButton.
	 */
	private void refreshSplitBackButton() {
		FragmentData top = holderStack.peekTop();
		if(top != null) {
			Fragment topFragment = top.getfragment();
			if (topFragment instanceof OTFragment){
				((OTFragment) topFragment).refreshBackButton();
			}
		}
	}

}
