/*
 * Shows a floating add button over the notes tab of the split window, which expands into two
 * smaller buttons that create a note or a category in the annotations pager on top of the notes
 * stack. Bus events about fragment creation, tab selection, text engine clicks and the split
 * opening or closing all call refreshFabContainer, which decides whether the button should show
 * and starts the matching animation. The three-value mState drives click handling. Each transition
 * is built from up to three 300 ms value animators that write mState only in their end callbacks,
 * so during a transition the field still holds the old state. A reading-mode event re-themes the
 * icons and tints.
 */
package quabevio.melvovio.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.SplitTabSelectedEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment;
import quabevio.melvovio.fragments.split.NotesHolder;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.split.util.SplitBackStackManager;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.events.ReadingModeBus;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class NotesFabFragment extends Fragment {

    private FloatingActionButton mAddButton;
    private FloatingActionButton mAddNoteButton;
    private FloatingActionButton mAddCategoryButton;
    private View mRoot;
    /**
     * Only the fade-in started by animateInvisibleToContracted is kept here, so animateToInvisible
     * can cancel it if the button must hide before it has appeared; the other sets are started and
     * not kept.
     */
    private AnimatorSet mAppearAnimSet;

    /**
     * INVISIBLE hides the whole root, CONTRACTED shows only the main button at rotation 0, and
     * EXPANDED turns it to -135 degrees and shows the note and category buttons.
     */
    private static final int STATE_INVISIBLE = 1;
    private static final int STATE_CONTRACTED = 2;
    private static final int STATE_EXPANDED = 3;
    /**
     * Starts as INVISIBLE, so the first refresh that finds the annotations pager fades the root
     * in.
     */
    private int mState = STATE_INVISIBLE;


    public static NotesFabFragment newInstance(Bundle args) {
        NotesFabFragment fragment = new NotesFabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy, so events can arrive before
        // onCreateView or after the view is gone; the handlers guard against that with the mRoot
        // and mAddButton null checks.
        ReadingModeBus.getDefault().register(this);
        UXEventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.notes_fab_fragment, container, false);

        mAddButton = (FloatingActionButton) mRoot.findViewById(R.id.split_note_fab);
        mAddNoteButton = (FloatingActionButton) mRoot.findViewById(R.id.fab_create_note);
        mAddCategoryButton = (FloatingActionButton) mRoot.findViewById(R.id.fab_create_category);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While INVISIBLE a tap does nothing; because mState changes only when an
                // animation ends, a second tap during a transition starts the same transition
                // again.
                switch (mState) {
                    case STATE_INVISIBLE:
                        break;
                    case STATE_CONTRACTED:
                        animateContractedToExpanded();
                        break;
                    case STATE_EXPANDED:
                        animateExpandedToContracted();
                        break;
                }
            }
        });

        mAddNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null result, when the top of the notes stack is some other fragment, makes the
                // tap do nothing.
                AnnotationsPagerFragment fragment = getSplitAnnotationsFragment();
                if (fragment != null) {
                    fragment.createAnnotation();
                }
            }
        });

        mAddCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnnotationsPagerFragment fragment = getSplitAnnotationsFragment();
                if (fragment != null) {
                    fragment.createCategory();
                }
            }
        });

        // Sets the initial visibility now that mRoot exists, since refreshes triggered by earlier
        // events returned early.
        refreshFabContainer();

        return mRoot;
    }


    @Override
    public void onDestroy() {
        ReadingModeBus.getDefault().unregister(this);
        UXEventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    /**
     * Walks from the main activity to the split fragment, then to the pager's cached item at index
     * 2 (cast to NotesHolder), then to the top of its fragment stack at numberElements() - 1, for
     * example index 2 in a three-deep stack. Tab 2 is also the tab refreshFabContainer requires.
     */
    private AnnotationsPagerFragment getSplitAnnotationsFragment() {
        SplitFragment splitFrag = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitFragment();
        NotesHolder notesHolder = (NotesHolder) splitFrag.getPagerAdapter().getCachedItem(2);
        Fragment topFrag = notesHolder.getStackManager().peek(notesHolder.getStackManager().numberElements() - 1);
        if (topFrag instanceof AnnotationsPagerFragment) {
            return (AnnotationsPagerFragment) topFrag;
        }

        return null;
    }


    public void onEvent(ReadingModeEvent event) {
        // The handler touches views, which Android only allows on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null until onCreateView has run; checking the main button alone is enough
                // because all three are assigned together.
                if (mAddButton == null) {
                    return;
                }
                // One TypedValue is reused for every lookup; each resolveAttribute overwrites
                // resourceId before it is read.
                TypedValue tv = new TypedValue();
                getActivity().getTheme().resolveAttribute(R.attr.otAddIcon, tv, true);
                mAddButton.setImageResource(tv.resourceId);

                getActivity().getTheme().resolveAttribute(R.attr.otAddNoteIcon, tv, true);
                mAddNoteButton.setImageResource(tv.resourceId);

                getActivity().getTheme().resolveAttribute(R.attr.otAddCategoryIcon, tv, true);
                mAddCategoryButton.setImageResource(tv.resourceId);

                getActivity().getTheme().resolveAttribute(R.attr.otStudyButtonBackground, tv, true);
                ColorStateList colorStateList;
                // API 23 and later pass the theme so theme-dependent colors in the list resolve;
                // older levels only have the one-argument overload.
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    colorStateList = getResources().getColorStateList(tv.resourceId, getActivity().getTheme());
                } else {
                    colorStateList = getResources().getColorStateList(tv.resourceId);
                }
                mAddButton.setBackgroundTintList(colorStateList);

                getActivity().getTheme().resolveAttribute(R.attr.otFabSecondaryBackground, tv, true);
                if (android.os.Build.VERSION.SDK_INT > 22) {
                    colorStateList = getResources().getColorStateList(tv.resourceId, getActivity().getTheme());
                } else {
                    colorStateList = getResources().getColorStateList(tv.resourceId);
                }
                mAddNoteButton.setBackgroundTintList(colorStateList);
                // Both smaller buttons share the secondary tint; only the main button uses the
                // study-button background.
                mAddCategoryButton.setBackgroundTintList(colorStateList);
            }
        });
    }


    /**
     * OTFragment posts this in both onCreate and onDestroy, so any change on the notes stack
     * re-evaluates whether the button shows.
     */
    public void onEvent(OTFragmentOnCreateEvent event) {
        refreshFabContainer();
    }


    public void onEvent(SplitTabSelectedEvent event) {
        refreshFabContainer();
    }


    /**
     * OTFragment posts this when the toolbar of a fragment in the split is tapped.
     */
    public void onEvent(TextEngineClickEvent event) {
        refreshFabContainer();
    }


    public void onEvent(OpenSplitEvent event) {
        refreshFabContainer();
    }


    public void onEvent(CloseSplitEvent event) {
        refreshFabContainer();
    }


    /**
     * The button shows only when all four conditions hold: the split window is open, the toolbar
     * is visible, tab 2 is selected, and the top of the notes stack is an
     * AnnotationsPagerFragment; any miss hides it. Once mState has reached the target state,
     * neither call starts a new animation, so repeated events do not restart one.
     */
    public void refreshFabContainer() {
        // Before onCreateView there are no views to animate.
        if (mRoot == null) {
            return;
        }
        final ActivityManager activityManager = ActivityManager.Instance();
        if (activityManager != null) {
            QuabeVioMainActivity mainActivity = activityManager.GetAsQuabeVioMainActivity();
            if (mainActivity != null) {
                SplitFragment splitFragment = mainActivity.getSplitFragment();
                int selectedTab = SplitBackStackManager.getSelectedTab();
                if (SplitWindowControl.getInstance().isOpen() && ToolbarFragment.mToolbarVisible && selectedTab == 2) {
                    final NotesHolder notesHolder = (NotesHolder) splitFragment.getPagerAdapter().getCachedItem(2);
                    Fragment fragment = notesHolder.getStackManager().peek(notesHolder.getStackManager().numberElements() - 1);

                    if (!(fragment instanceof AnnotationsPagerFragment)) {
                        animateToInvisible();
                    } else animateInvisibleToContracted();
                } else animateToInvisible();
            }
        }
    }


    /**
     * Stops a running fade-in first. Handles both the contracted and the expanded state.
     */
    public void animateToInvisible() {

        // A fade-in still in progress leaves mState at INVISIBLE, so it is detected through the
        // running set rather than through the state.
        if (mState == STATE_INVISIBLE && mAppearAnimSet != null && mAppearAnimSet.isRunning()) {
            mAppearAnimSet.cancel();
        }
        if (mState == STATE_EXPANDED || mState == STATE_CONTRACTED) {
            // Also used from CONTRACTED; the helper animators then choose ranges that leave
            // rotation and the small buttons where they are, and only the root fades.
            animateExpandedToInvisible();
        }
    }


    public void animateInvisibleToContracted() {

        if (mState == STATE_INVISIBLE) {

            // Fades the root from alpha 0 to 1; mState becomes CONTRACTED when it ends.
            ValueAnimator appearAnimator = getAppearAnimator(STATE_CONTRACTED);

            AnimatorSet animSet = new AnimatorSet();
            animSet.play(appearAnimator);
            mAppearAnimSet = animSet;
            animSet.start();
        }
    }


    /**
     * Rotation from 0 to -135 degrees runs together with the small buttons fading in and sliding
     * up 25 px over 300 ms; both end callbacks set mState to EXPANDED.
     */
    public void animateContractedToExpanded() {

        ValueAnimator rotationAnimator = getRotationAnimator(STATE_EXPANDED);

        ValueAnimator buttonsAppearAnimator = getButtonsAppearAnimator(STATE_EXPANDED);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotationAnimator, buttonsAppearAnimator);
        animSet.start();
    }


    public void animateExpandedToContracted() {

        ValueAnimator rotationAnimator = getRotationAnimator(STATE_CONTRACTED);

        ValueAnimator buttonsAppearAnimator = getButtonsAppearAnimator(STATE_CONTRACTED);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotationAnimator, buttonsAppearAnimator);
        animSet.start();
    }


    /**
     * The rotation and button ranges are chosen from mState when each animator is built, and
     * mState still holds the source state at that point.
     */
    public void animateExpandedToInvisible() {

        ValueAnimator rotationAnimator = getRotationAnimator(STATE_INVISIBLE);

        ValueAnimator buttonsAppearAnimator = getButtonsAppearAnimator(STATE_INVISIBLE);

        ValueAnimator appearAnimator = getAppearAnimator(STATE_INVISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(rotationAnimator, buttonsAppearAnimator, appearAnimator);
        animSet.start();
    }


    /**
     * Ranges by target are EXPANDED 0 to -135, CONTRACTED -135 to 0, and INVISIBLE from EXPANDED
     * also -135 to 0. INVISIBLE from any other state stays 0 to 0, so the button does not spin
     * while fading out from CONTRACTED.
     */
    public ValueAnimator getRotationAnimator(final int newState) {

        int start = 0;
        int end = 0;

        if (newState == STATE_EXPANDED) {
            start = 0;
            end = -135;

        } else if (newState == STATE_CONTRACTED || (newState == STATE_INVISIBLE && mState == STATE_EXPANDED)) {
            start = -135;
            end = 0;
        }

        ValueAnimator rotationAnimator = ValueAnimator.ofInt(start, end);
        rotationAnimator.setDuration(300);
        rotationAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                mAddButton.setRotation(value);
            }
        });
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // All animators in one set are built with the same newState, so whichever end
                // callback runs last leaves the same value.
                mState = newState;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return rotationAnimator;
    }


    /**
     * Ranges follow getRotationAnimator: EXPANDED 0 to 1, CONTRACTED or INVISIBLE from EXPANDED 1
     * to 0, otherwise 0 to 0. A value of 1 means fully shown with no offset.
     */
    public ValueAnimator getButtonsAppearAnimator(final int newState) {
        float start = 0f;
        float end = 0f;
        if (newState == STATE_EXPANDED) {
            start = 0f;
            end = 1f;

        } else if (newState == STATE_CONTRACTED || (newState == STATE_INVISIBLE && mState == STATE_EXPANDED)) {
            start = 1f;
            end = 0f;
        }

        ValueAnimator buttonsAppear = ValueAnimator.ofFloat(start, end);
        buttonsAppear.setDuration(300);
        buttonsAppear.setInterpolator(new AccelerateDecelerateInterpolator());
        buttonsAppear.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mAddNoteButton.setAlpha(value);
                mAddCategoryButton.setAlpha(value);
                // The offset is (1 - value) * 25 px, so 0.4 gives alpha 0.4 and 15 px below rest,
                // and 0 gives transparent and 25 px down.
                mAddNoteButton.setTranslationY(((1 - value) * 25));
                mAddCategoryButton.setTranslationY(((1 - value) * 25));
            }
        });
        buttonsAppear.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible before the first frame so a fade-in can be seen; on fade-outs they
                // are already visible.
                mAddNoteButton.setVisibility(View.VISIBLE);
                mAddCategoryButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE rather than only transparent, so hidden buttons take no taps and no layout
                // space.
                mState = newState;
                // set both button to GONE
                if (mState == STATE_INVISIBLE || mState == STATE_CONTRACTED) {
                    mAddNoteButton.setVisibility(View.GONE);
                    mAddCategoryButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return buttonsAppear;
    }


    /**
     * Fades the whole root: INVISIBLE runs 1 to 0, CONTRACTED runs 0 to 1, and any other state
     * gets 0 to 0.
     */
    public ValueAnimator getAppearAnimator(final int newState) {
        float start = 1f;
        float end = 0f;
        if (newState == STATE_INVISIBLE) {
            start = 1f;
            end = 0f;

        } else if (newState == STATE_CONTRACTED) {
            start = 0f;
            end = 1f;
        } else {
            start = 0f;
            end = 0f;
        }

        ValueAnimator appearAnimator = ValueAnimator.ofFloat(start, end);
        appearAnimator.setDuration(300);
        appearAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        appearAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                mRoot.setAlpha(value);
            }
        });
        appearAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // On a fade-out the root has to stay visible until the last frame, so only
                // fade-ins change visibility here.
                if (newState != STATE_INVISIBLE) {
                    mRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // GONE at the end of a fade-out takes the root out of layout and touch handling.
                int visibility = newState == STATE_INVISIBLE ? View.GONE : View.VISIBLE;
                mRoot.setVisibility(visibility);
                mState = newState;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return appearAnimator;
    }
}
