/*
 * Split-pane holder for notes. Once laid out it posts a HolderReadyEvent, and setup then pushes an
 * annotations pager into its container a single time, retrying until layout has finished. An
 * OpenNoteInSplitEvent pushes a note editor for the given annotation on top. tearDown empties the
 * stack so setup can run again.
 */
package quabevio.melvovio.fragments.split;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.NoteEditFragment;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment;
import quabevio.melvovio.fragments.split.events.OpenNoteInSplitEvent;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.UidUtil;

public class NotesHolder extends Fragment implements HolderInterface {

    View mRootView;
    HolderStackManager mStackManager;

    protected Fragment mFragment = null;
    protected OTFragmentInterface mOTFragment = null;
    protected boolean isActive = false;
    protected boolean isReady = false;

    public static NotesHolder newInstance() {
        NotesHolder fragment = new NotesHolder();
        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, R.id.notes_holder_fragment_container);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragments are managed with the child fragment manager inside the notes container.
        mStackManager = new HolderStackManager(R.id.notes_holder_fragment_container, 2, getChildFragmentManager());

        UXEventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.nux_fragment_notesholder, container, false);

        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the ready event is posted once per inflated view.
                mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isReady = true;
                UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(NotesHolder.this));
            }
        });

        return mRootView;
    }

    @Override
    public void onDestroy() {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Three guards run in order: an already shown pager, an event for another holder (a null event
     * passes) and an unfinished layout each stop the push.
     */
    @Override
    public void setup(final SplitFragment.HolderReadyEvent event) {
        //only add a new note fragment, if one is not already displayed
        if (isActive()) {
            return;
        }

        //check to see if we are ready, and active
        if (event != null && event.getFragment() != this) {
            return;
        }

        //pause until we are ready
        if (!isReady) {
            // Retried every 100 ms until the first layout sets isReady. If layout finishes at 250
            // ms, the calls at 0, 100 and 200 ms wait and the one at 300 ms pushes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setup(event);
                }
            }, 100);
            return;
        }

        //push fragment
        long uid = UidUtil.createUID();
        Bundle args = new Bundle();
        args.putLong("UID", uid);
        args.putInt("WindowID", 2);
        args.putInt(FragmentTargetContainers.TargetKey, R.id.notes_holder_fragment_container);
        args.putBoolean("rc", true);
        // The value is the runtime class name, so a subclass would pass its own name.
        args.putString("fragment_source",getClass().getSimpleName());
        // Set before the push, so a repeated setup returns early instead of adding a second pager.
        isActive = true;
        mStackManager.push(AnnotationsPagerFragment.class, args, null);
    }

    @Override
    public void tearDown() {
        // Tolerates tearDown before onCreate, while mStackManager is still null.
        if (mStackManager != null) {
            mStackManager.popAll();
        }
        isActive = false;
    }

    @Override
    public boolean isActive() {

        return isActive;
    }

    @Override
    public HolderStackManager getStackManager() {
        return mStackManager;
    }


    /**
     * Pushes the note editor above whatever is shown without popping it, and leaves isActive
     * unchanged.
     */
    public void onEvent(OpenNoteInSplitEvent openNoteInSplitEvent) {
        Bundle args = new Bundle();
        args.putInt(FragmentTargetContainers.TargetKey, R.id.notes_holder_fragment_container);
        args.putInt("WindowID", 2);
        args.putLong("AnnotationTypeId", 1);
        args.putLong("AnnotationId", openNoteInSplitEvent.getAnnotationId());

        mStackManager.push(NoteEditFragment.class, args, this);
    }

}
