/*
 * Drives the card at the bottom of the library screen, which starts pushed down by the footer
 * height and is slid in or out by animateFooter under the shared SnackbarChoreographer. onCreate
 * hands this fragment to the choreographer. onCreateView may place a subscription widget in the
 * card and initialises the choreographer after the first layout. Each slide reports a moving state
 * at its start and at its end, and a finished slide out also calls cycle(). onDestroy purges the
 * choreographer.
 */
package quabevio.melvovio.fragments.library;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.library.snackbar.SnackbarChoreographer;
import quabevio.melvovio.fragments.library.snackbar.SnackbarSubscriptionFragmentProvider;
import quabevio.melvovio.fragments.library.snackbar.SubscriptionBehavior;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed;

public class LibraryFooterFragment extends Fragment {

    private static final String TAG = "LibraryFooterFragment";

    private ViewGroup mCardView;
    /**
     * True from onCreate until onDestroy; the animation update listener checks it so a slide still
     * running after destruction stops moving the card.
     */
    private boolean isAlive;

    public static LibraryFooterFragment newInstance() {
        return new LibraryFooterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isAlive = true;
        SnackbarChoreographer.INSTANCE.setFooterFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.nux_fragment_library_footer, container, false);
        mCardView = (ViewGroup) rootView.findViewById(niv.quabevio.melvovio.R.id.card_view);
        //Start with the card moved down by the footer height, hidden until it is animated in
        mCardView.setTranslationY(getResources().getDimension(R.dimen.library_footer_height));
        addSubscriptionFragment();

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removed before init so the choreographer is initialised once per created view,
                // not on every later layout.
                rootView.removeOnLayoutChangeListener(this);

                SnackbarChoreographer.INSTANCE.init(getContext().getPackageName());
            }
        });
        return rootView;
    }


    @Override
    public void onDestroy()
    {
        SnackbarChoreographer.INSTANCE.purge();
        isAlive = false;
        super.onDestroy();
    }

    /**
     * Adds the widget only when there is a context, a provider exists and it agrees to show; the
     * same object then goes into the card container and to the choreographer.
     */
    private void addSubscriptionFragment()
    {
        Context context = getContext();
        SnackbarSubscriptionFragmentProvider provider = SubscriptionMarketingFeed.INSTANCE.getLibraryBarProvider();
        if(context != null && provider != null && provider.shouldShowWidget(context))
        {
            SubscriptionBehavior fragment = provider.createWidget();
            // For a value already typed SubscriptionBehavior this test fails only when
            // createWidget returned null.
            if(fragment instanceof  SubscriptionBehavior) {
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_subscription, fragment).commit();
                SnackbarChoreographer.INSTANCE.setSubscriptionBehavior((SubscriptionBehavior) fragment);
            }
        }
    }


    /**
     * Slides the card over 200 ms: moving in animates translationY from the footer height to 0,
     * moving out from 0 to the footer height; with a 56 px footer a slide in goes 56 → 0.
     */
    public void animateFooter(final boolean moveIn){
        Context context = getContext();
        // getResources needs an attached fragment, so without a context nothing is animated.
        if (context == null){
            return;
        }

        final float dimenHeightOfFooter = getResources().getDimension(R.dimen.library_footer_height);
        ValueAnimator animator = ValueAnimator.ofFloat(moveIn ? dimenHeightOfFooter : 0, moveIn ? 0 : dimenHeightOfFooter);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            if (!isAlive) return;
            float translationZ = (float) animation.getAnimatedValue();
            mCardView.setTranslationY(translationZ);
        });

        // Start and end report different states for each direction: 1000 then 1001 when moving in,
        // 1002 then 1003 when moving out, and only the finished slide out also calls cycle().
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (moveIn) {
                    SnackbarChoreographer.INSTANCE.setMovingState(1000);
                } else {
                    SnackbarChoreographer.INSTANCE.setMovingState(1002);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (moveIn) {
                    SnackbarChoreographer.INSTANCE.setMovingState(1001);
                } else {
                    SnackbarChoreographer.INSTANCE.setMovingState(1003);
                    SnackbarChoreographer.INSTANCE.cycle();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };

        // The single animator runs inside an AnimatorSet, and the start and end callbacks are
        // attached to the set.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    public void onUserInteracted() {
    }


}
