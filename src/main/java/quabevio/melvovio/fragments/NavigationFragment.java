/*
 * Stacks controllers inside one fragment, each bringing a header view and a content view. Pushing
 * adds both views to two frames, one used as the fragment's toolbar and one as its content, and
 * hides the previous top. Popping removes them and shows the views beneath. Back pops a controller
 * while more than one remains, and otherwise pops the fragment itself from its container. A
 * controller opens another by posting a PresentEvent, which only the fragment holding that source
 * controller acts on.
 */
package quabevio.melvovio.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.split.util.HolderStackManager;

import de.greenrobot.event.EventBus;

import java.util.Stack;

public class NavigationFragment extends OTFragment {

    /**
     * Both views are inflated once, at construction, with no parent. The casts to the type
     * parameters are unchecked, so a layout whose root is not the declared type fails only where
     * the view is used as that type.
     */
    public abstract static class Controller<THeaderView extends View, TContentView extends View>  {
        public final NavigationFragment _parent;
        private final Bundle _bundle;
        private final int _headerId;
        private final THeaderView _header;
        private final TContentView _content;

        /**
         * Needs the fragment to have a context already, because the inflater comes from it.
         */
        protected Controller(NavigationFragment fragment, int headerResourceId, int contentResourceId) {
            _parent = fragment;
            _bundle = fragment.getArguments();

            // Setup the views
            LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

            _headerId = headerResourceId;
            _header =  (THeaderView)inflater.inflate(headerResourceId, null);
            _content = (TContentView)inflater.inflate(contentResourceId, null);
        }

        public NavigationFragment getParent() {
            return _parent;
        }

        public Context getContext() {
            return _parent.getContext();
        }

        public int getHeaderId() {
            return _headerId;
        }

        public THeaderView getHeaderView() {
            return _header;
        }

        public TContentView getContentView() {
            return _content;
        }

        /** Called once the controller has left the stack, to release what it follows. */
        protected void onPopped() { }
    }

    /**
     * Posted on the default greenrobot EventBus; the source decides which fragment's stack pushes
     * the content.
     */
    public static class PresentEvent  {
        private final Controller _source;
        private final Controller _content;

        public Controller getSource() {return _source;}
        public Controller getContent() {return _content;}

        public PresentEvent(Controller source, Controller content) {
            _source = source;
            _content = content;
        }
    }

    /**
     * Index 0 is the root controller and the top is the one shown; the last children of the two
     * frames follow the same order.
     */
    private final Stack<Controller> _navigationStack = new Stack<>();
    private FrameLayout _toolbarView;
    private FrameLayout _contentView;

    @Override
    public void onBackPressed() {
        // With one controller or none left, back leaves the screen instead of emptying the stack.
        if(_navigationStack.size() <= 1) {
            // Pop the navigation
            getContainer().pop(this);
            return;
        }

        popController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onEvent(PresentEvent) is the only handler, so only PresentEvent is received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _toolbarView = new FrameLayout(getContext());
        // The header frame becomes the fragment's toolbar. Both frames exist only after this runs,
        // so pushController and popController need the view to be created first.
        mToolbarView = _toolbarView;

        _contentView = new FrameLayout(getContext());
        mRootView = _contentView;

        return _contentView;
    }

    public void onEvent(PresentEvent e) {
        Controller source = e.getSource();
        // Matches by identity, so only a fragment whose stack holds the source pushes; other
        // NavigationFragments on the same bus ignore the event.
        for(Controller c : _navigationStack) {
            if(c == source) {
                pushController(e.getContent());
                break;
            }
        }
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() { }

    public Controller rootController() {
        // Throws on an empty stack, as topController does through Stack.peek.
        return _navigationStack.get(0);
    }

    public Controller topController() {
        return _navigationStack.peek();
    }

    public int controllerDepth() {
        return _navigationStack.size();
    }

    public void pushController(Controller controller) {
        // The stack, header frame and content frame grow together, and popController shrinks them
        // together.
        _navigationStack.push(controller);

        appendChild(_toolbarView, controller.getHeaderView());
        appendChild(_contentView, controller.getContentView());

        // Tell the split holder that a controller was pushed
        OTFragmentContainerInterface containerInterface = getContainer();
        if(containerInterface instanceof HolderStackManager) {
            // Posted only when the container is a HolderStackManager; true marks a push and false
            // a pop.
            int position = ((HolderStackManager)containerInterface).getPosition();
            UXEventBus.getDefault().post(new SplitTabSelectedEvent(position, true));
        }
    }

    private static void appendChild(FrameLayout frameLayout, View view) {
        // A view can have only one parent, so a view already attached elsewhere is detached before
        // it is added.
        if(view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // Only the previous top needs hiding, since the views below it were hidden by earlier
        // pushes.
        if(frameLayout.getChildCount() > 0)
            frameLayout.getChildAt(frameLayout.getChildCount()-1).setVisibility(View.GONE);

        frameLayout.addView(view);
    }

    public void popController() {
        // Stack.pop throws on an empty stack; onPopped runs before the views are removed.
        _navigationStack.pop().onPopped();
        removeLast(_toolbarView);
        removeLast(_contentView);

        // Tell the split holder that a controller was popped
        OTFragmentContainerInterface containerInterface = getContainer();
        if(containerInterface instanceof HolderStackManager) {
            int position = ((HolderStackManager)containerInterface).getPosition();
            UXEventBus.getDefault().post(new SplitTabSelectedEvent(position, false));
        }
    }

    private static void removeLast(FrameLayout frameLayout) {
        // Removes the top view, then shows the one now on top, undoing the hiding done by
        // appendChild.
        if(frameLayout.getChildCount() > 0)
            frameLayout.removeViewAt(frameLayout.getChildCount()-1);

        if(frameLayout.getChildCount() > 0)
            frameLayout.getChildAt(frameLayout.getChildCount()-1).setVisibility(View.VISIBLE);
    }
}
