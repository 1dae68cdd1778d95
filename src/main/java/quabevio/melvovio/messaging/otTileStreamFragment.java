/*
 * Shows messages as a single-column list of tiles, with a loading view, an empty-state view and a
 * consent notice sharing the same root layout. onCreate reads the timestamp margins, onCreateView
 * resolves theme colours and builds an empty adapter, and 250 ms later the notification setting is
 * checked and messages are loaded from NotificationManager. Once loaded, the adapter gets the
 * messages and the loading view crossfades to the list, or to the empty view when there are none.
 * Tapping a tile's button looks up the message by the id stored in the button's tag and opens
 * otDetailMessageFragment. Swiping a tile left or right removes it from the adapter's list.
 */
package quabevio.melvovio.messaging;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.consent.util.ConsentLinkMovementMethod;
import quabevio.melvovio.fragments.NotificationSettingsContainerFragment;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.NotificationsBadgeUtil;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.messages.CarnivalLoadingView;
import quabevio.melvovio.views.messages.RectangleImageView;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.melvovio.bible.ui.settings.NotificationSettingsFragment;
import com.squareup.picasso.Picasso;

import core.otFoundation.logging.otSessionStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConsentDatabase;
import unnamed.MessageItem;

public class otTileStreamFragment extends OTFragment {
    private static final String TAG = otTileStreamFragment.class.getSimpleName();
    private static final String BUNDLE_MESSAGES = "com.carnival.NativeStreamActivity.messages";
    /**
     * Session-state key that onCreateView logs with the value "list" each time the view is built.
     */
    private static final String SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED = "session_deepest_message_center_view_opened";
    private boolean hasMessages = false;

    /**
     * Pops this fragment from its container. If that throws a NullPointerException, it falls back
     * to the activity's own back handling, and does nothing when there is no activity.
     */
    @Override
    public void onBackPressed(){
        try {
            this.getContainer().pop(this);
        }catch (NullPointerException exc) {
            Activity activity = getActivity();
            if ( activity != null) {
                activity.onBackPressed();
            }
        }
    }

    private RecyclerView mRecyclerView;
    private TileAdapter mAdapter;

        /**
         * Theme values are resolved once in onCreateView and read by TileAdapter on every bind, so
         * the adapter always paints with the theme that was current when the view was built.
         */
        private TypedValue outValue;
        private int greenTextColor;
        private int cardViewColor;
        private int primaryTextColor;
        private int secondaryTextColor;
        private int streamBackgroundColor;
        /**
         * Fade length for crossfadeViews, read from the platform's short animation time.
         */
        private int mShortAnimationDuration;
    /**
     * Empty-state layout picked by reading mode. It is inflated without a parent and only attached
     * to loadingLayout by populateEmptyMessage.
     */
    private RelativeLayout no_items;
    private CarnivalLoadingView loadingLayout;

    /**
     * Static, so these are shared by every instance. They are written in onCreate and stay 0 until
     * a context is first available.
     */
    private static int timestampTopMargin = 0;
    private static int timestampBottomMargin = 0;

    /**
     * Looks up the tile's child views once per holder. The click listener is attached here, and
     * each bind only changes the button's tag.
     */
    class CardViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public FrameLayout frame;
        public CardView cardview;
        public RelativeLayout container;
        public RelativeLayout media_hack;

        public ImageView playIcon;
        public RectangleImageView mediaImageView;
        public TextView titleTextView;
        public TextView contentTextView;
        public TextView timeTextView;
        public TextView unreadIndicatorView;
        public Button button;
        public CardViewHolder(View v) {
            super(v);
            root = v;
            frame = (FrameLayout) root.findViewById(R.id.frame);
            cardview = (CardView) root.findViewById(R.id.cardview);
            container = (RelativeLayout) root.findViewById(R.id.container);
            media_hack = (RelativeLayout) root.findViewById(R.id.media_hack);
            mediaImageView = (RectangleImageView) root.findViewById(R.id.media_image_view);
            playIcon = (ImageView) root.findViewById(R.id.play_icon);
            titleTextView = (TextView) root.findViewById(niv.quabevio.melvovio.R.id.title_text_view);
            contentTextView = (TextView) root.findViewById(niv.quabevio.melvovio.R.id.content_text_view);
            timeTextView = (TextView) root.findViewById(R.id.timeTextView);
            unreadIndicatorView = (TextView) root.findViewById(R.id.unread_indicator_view);
            button = (Button) root.findViewById(R.id.button);
            // One listener per holder is enough because the message id arrives through the button
            // tag set in onBindViewHolder. A recycled holder therefore opens whichever message it
            // currently shows.
            setOnClick(button);
        }

        /**
         * Scans the adapter's current list in order, skipping null entries, for an id that matches
         * the tag ignoring case. If no message matches, the click does nothing.
         */
        private void setOnClick (final Button button) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<MessageItem> messages = mAdapter.getMessages();
                    String id = (String) v.getTag();
                    for (MessageItem m : messages) {
                        if (m != null) {
                            if (m.getId().equalsIgnoreCase(id)) {
                                // The message is handed over through a static setter. The args
                                // bundle carries only the target container, and only on the
                                // large-screen path.
                                otDetailMessageFragment.setMessage(m);
                                Bundle args = new Bundle();
                                // A diagonal above 6 inches, for example 7.0, pushes the detail
                                // into fragment_container next to this fragment. A diagonal of 5.5
                                // launches it in a separate OTFragmentActivity.
                                if (UIUtils.getDiagInInches() > 6 ) {
                                    args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container);
                                    getContainer().push(otDetailMessageFragment.class, args, otTileStreamFragment.this);
                                }else {
                                    OTFragmentActivity.launch(getActivity(), otDetailMessageFragment.class, args);
                                }
                                // Stops at the first match, so with duplicate ids only the
                                // earliest message in the list is opened.
                                return;
                            }
                        }
                    }
            }
        });}
    }

    /**
     * Adapter over the loaded messages. Its three-argument onBindViewHolder receives the
     * MessageItem for the position being bound.
     */
    class TileAdapter extends otMessagingAdapter<CardViewHolder> {
        public TileAdapter(Context c) {
            super(c);
        }

        public TileAdapter(Context c, ArrayList<MessageItem> messages) {
            super(c, messages);
        }

        @Override
        public int getItemViewType(int i) {
            // Every position returns the same layout resource. onCreateViewHolder inflates the
            // view type directly, so the type doubles as the layout id.
            int layout = R.layout.tile_hero_no_binding;
            return layout;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(otTileStreamFragment.this.getContext());
            // LayoutInflater.from is static, so the inflater actually used comes from the parent's
            // context. Passing false leaves attaching the view to the RecyclerView.
            View root = inflater.from(parent.getContext()).inflate(viewType, parent, false);
            return new CardViewHolder(root);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position, MessageItem m) {
            // Colours are reapplied on every bind because holders are recycled between messages.
            holder.container.setBackgroundColor(cardViewColor);
            holder.titleTextView.setTextColor(greenTextColor);
            holder.contentTextView.setTextColor(secondaryTextColor);

            CharSequence timeString = MessagingUtil.getInstance().getTimeString(m);

            // The message is marked read as soon as its tile is bound.
            m.markRead(1);
            if (m.getTitle() != null) {
                holder.titleTextView.setText(m.getTitle());
            }

            ImageView playIcon = null;
            RectangleImageView mediaImageView = null;
            TextView contentTextView = null;
            TextView timeTextView = null;
            TextView unreadIndicatorView = null;

            // Holder views are copied into locals, and each block below checks its own view for
            // null. A tile layout without one of these views skips that part of binding.
            if (holder != null) {
                holder.timeTextView.setText(timeString.toString());
                holder.button.setTag(m.getId());
                playIcon = holder.playIcon;
                mediaImageView = holder.mediaImageView;
                contentTextView = holder.contentTextView;
                timeTextView = holder.timeTextView;
                unreadIndicatorView = holder.unreadIndicatorView;
            }


            // Null or empty text collapses the content view with GONE. Otherwise it is fixed at
            // three lines.
            if (contentTextView != null) {
                if (TextUtils.isEmpty(m.getText())) {
                    contentTextView.setVisibility(View.GONE);
                } else {
                    contentTextView.setVisibility(View.VISIBLE);

                        contentTextView.setLines(3);


                    contentTextView.setText(m.getText());
                }
            }

            // This stream never shows the unread indicator.
            if (unreadIndicatorView != null) {
                unreadIndicatorView.setVisibility(View.GONE);
            }

            // Both branches set visibility and both margins. A recycled holder must not keep the
            // previous message's timestamp state. A hidden date keeps its space (INVISIBLE) but
            // loses its margins.
            if (timeTextView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeTextView.getLayoutParams();
                if (MessagingUtil.getInstance().dateHidden(m)) {
                    timeTextView.setVisibility(View.INVISIBLE);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    layoutParams.topMargin = timestampTopMargin;
                    layoutParams.bottomMargin = timestampBottomMargin;
                }
            }

            if (mediaImageView != null) {
                // Clearing the drawable first stops a recycled tile from briefly showing the
                // previous message's picture while Picasso loads the new one.
                mediaImageView.setImageDrawable(null);

                if (!TextUtils.isEmpty(m.getImageUrl())) {
                    mediaImageView.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(m.getImageUrl())
                            .into(mediaImageView);
                } else {
                    mediaImageView.setVisibility(View.GONE);
                }

            // Show the play icon when the message has media attached
            if (m.getVideoUrl() != null && !m.getVideoUrl().contains("null") && !m.getVideoUrl().equalsIgnoreCase("")) {
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playIcon.setVisibility(View.GONE);
            }


            }

        }

    }

    /**
     * Intentionally empty; nothing here needs resetting.
     */
    @Override
    public void reset() {

    }

    /**
     * getDimension returns pixels as a float, and the cast truncates them. Without a context, the
     * static margins keep whatever an earlier instance set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        if (ctx != null) {
            timestampTopMargin = (int) ctx.getResources().getDimension(R.dimen.message_timestamp_top_margin);
            timestampBottomMargin = (int) ctx.getResources().getDimension(R.dimen.message_timestamp_bottom_margin);
        }
    }

    /**
     * Returns null, so no override toolbar is supplied.
     */
    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mRootView = inflater.inflate(R.layout.fragment_single_column_overide, container, false);

        loadingLayout = mRootView.findViewById(R.id.loading_layout);

        // Also read by the delayed runnable below, which checks this layout's visibility before
        // showing the empty view.
        RelativeLayout consentFragmentLayout = mRootView.findViewById(R.id.consent);
        TextView consentTextView = consentFragmentLayout.findViewById(R.id.message);
        setConsentText(consentTextView);

        int readingMode =  ReadingModeUtils.getInstance().getReadingMode(getContext());
        // A reading mode of 1 inflates the night empty-state layout. Any other value inflates the
        // day layout.
        if (readingMode != 1) {
            no_items = (RelativeLayout) inflater.inflate(R.layout.carnival_no_messages_day, container, false);
        }else {
            no_items = (RelativeLayout) inflater.inflate(R.layout.carnival_no_messages_night, container, false);
        }

        // One TypedValue is reused for all four lookups. Each colour is copied out right after its
        // resolveAttribute call, before the next call overwrites it.
        outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.otStreamTextColor, outValue, true);
        greenTextColor = outValue.data;

        getActivity().getTheme().resolveAttribute(R.attr.otSecondaryBackground, outValue, true);
        cardViewColor = outValue.data;

        getActivity().getTheme().resolveAttribute(R.attr.otMainForeground, outValue, true);
        primaryTextColor = outValue.data;

        getActivity().getTheme().resolveAttribute(R.attr.otSecondaryForeground, outValue, true);
        secondaryTextColor = outValue.data;

        // Retrieve and cache the system's default "short" animation time.
        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mRecyclerView = mRootView.findViewById(R.id.stream_recycler_view);


        int columnCount = getColumnCount();
        // getColumnCount returns 1, so this staggered grid lays tiles out as a plain vertical
        // list.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setBackgroundColor(cardViewColor);

        // The adapter starts empty, and messages arrive later through setMessages in the load
        // callback.
        mAdapter = new TileAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);

        // The Handler is created on the UI thread here, so run() executes there after 250 ms. If
        // the fragment has no context by then, it was left and nothing is shown; if notifications
        // are off, the empty view is shown instead of loading.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                Context ctx = getContext();
                if (ctx == null) return;
                boolean isPushNotificationsEnabled = NotificationSettingsFragment.isAllNotificationsEnabled(ctx);
                if (!isPushNotificationsEnabled) {
                    // Declined messages keep the consent notice in place of the empty view.
                    if (consentFragmentLayout.getVisibility() != View.VISIBLE) populateEmptyMessage();
                } else {
                    // runOnUiThread runs its block at once when already on the UI thread, and
                    // queues it otherwise. The view updates below go through it.
                    NotificationManager.Companion.getMessages(ctx, false, (List<MessageItem> messages) -> {
                        // Left while the messages loaded: no activity to show them in.
                        Activity activity = getActivity();
                        if (activity == null) return;
                        // Because the adapter was empty, inserting range 0 to count is enough.
                        // With 5 messages, positions 0 to 4 are announced, then the loading view
                        // fades out and the list fades in.
                        mAdapter.setMessages(messages);


                        int count = messages.size();

                        if (count > 0) {
                            activity.runOnUiThread(() -> {
                                        mAdapter.notifyItemRangeInserted(0, count);
                                        crossfadeViews(loadingLayout, mRecyclerView);
                                    }
                            );
                        } else {
                            activity.runOnUiThread(() -> {
                                populateEmptyMessage();
                            });
                        }
                    });
                }
            }
        }, 250);

        // Zero drag flags disable reordering. Only horizontal swipes are handled.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                //Remove swiped item from list and notify the RecyclerView
                swipeToDelete(viewHolder);
            }
        };
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(mRecyclerView);

        // A toolbar layout set earlier (non-zero id) is kept. Otherwise the default right-message
        // toolbar is used.
        mToolbarID = mToolbarID == 0 ? R.layout.nux_toolbar_right_message : mToolbarID;
        mToolbarView = inflater.inflate(mToolbarID, null, true);

        BaseTextView textView = (BaseTextView) mToolbarView.findViewById(R.id.right_message);
        textView.setText(R.string.settings);
        // Opens the notification settings fragment in this fragment's own target container.
        textView.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            getContainer().push(NotificationSettingsContainerFragment.class, bundle, this);
        });

        mToolbarBack = mToolbarView.findViewById(R.id.back);
        // The toolbar back arrow shares the container-pop path of onBackPressed.
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();}
        });
        BaseTextView titleView = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        titleView.setText(getString(R.string.messages));

        // Only when hosted as its own activity does the title get 16sp text and the SourceSansPro
        // regular style.
        if (inActivity()) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setFamilyAndStyle("SourceSansPro", "regular");
        }



        otSessionStatus.Instance().LogStateForKeyAsString(SESSION_DEEPEST_MESSAGE_CENTER_VIEW_OPENED, "list");

        // Depending on the messaging consent state, show the consent notice instead of the list
        ConsentDatabase consentDatabase = ConsentDatabase.getInstance();
        // When the messaging consent state is 1, the loading view and list are hidden and the
        // consent notice is shown. With notifications off, the delayed runnable then leaves the
        // empty view out.
        if (consentDatabase.getConsentState("firebase_messaging") == 1) {
            // Hide the loading screen and the list
            loadingLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            consentFragmentLayout.setVisibility(View.VISIBLE);
        }

        // The fragment returns the wrapper, not mRootView directly.
        wrapper = new otFragmentViewWrapper(getActivity() , this);
        wrapper.addView(mRootView);

        // Update the badge status
        NotificationsBadgeUtil.getInstance().updateBadge(getActivity());

        return wrapper;
    }

    /**
     * Shows the "no messages" state inside the loading view. The loading animation stops, then
     * no_items is detached and re-attached. That way a repeated call does not try to add a view
     * that already has a parent. The list then fades out while the loading view fades in.
     */
    private void populateEmptyMessage() {
        loadingLayout.setFeedbackText(getString(R.string.no_messages));
        loadingLayout.stop();

        try {
            loadingLayout.removeView(no_items);
        } catch (Throwable e) {}
        loadingLayout.addView(no_items);

        crossfadeViews(mRecyclerView, loadingLayout);
    }

    /**
     * Makes the settings phrase inside the consent sentence clickable. The phrase is found
     * ignoring case, and that character range gets a SettingsSpan. For example, a 16-character
     * phrase found at index 40 is spanned from 40 to 56. If the phrase is absent, indexOf gives -1
     * and the plain sentence is shown instead.
     */
    private void setConsentText(TextView textView) {
        String settings = this.getResources().getString(R.string.app_consent_manage_privacy_settings);
        String consent = this.getResources().getString(R.string.privacy_currently_unable_to_receive_messages);

        int commonStartIndex = consent.toLowerCase().indexOf(settings.toLowerCase());
        int commonEndIndex = commonStartIndex + settings.length();

        if ((commonStartIndex >= 0) && (commonEndIndex >= 0)) {
            // The span holds the activity only through a WeakReference.
            SettingsSpan settingsSpan = new SettingsSpan(new WeakReference<>(getActivity()));
            SpannableString spannableString = SpannableString.valueOf(consent);
            spannableString.setSpan(settingsSpan, commonStartIndex, commonEndIndex, 0);
            textView.setText(spannableString);
            // The movement method is what makes the span respond to taps.
            textView.setMovementMethod(new ConsentLinkMovementMethod(getActivity()));
        } else {
            textView.setText(R.string.privacy_currently_unable_to_receive_messages);
        }
    }

    /**
     * Removes the swiped message from the adapter's in-memory list by its adapter position, then
     * notifies the RecyclerView of the removal.
     */
    public void swipeToDelete(RecyclerView.ViewHolder viewHolder) {
        List<MessageItem> messages = mAdapter.getMessages();

        //Remove swiped item from list
        messages.remove(viewHolder.getAdapterPosition());
        mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAdapter != null){

            List<MessageItem> messages = mAdapter.getMessages();
            if (messages != null){
                int size = messages.size();

            }
        }
        super.onSaveInstanceState(outState);
    }



    /**
     * The home button finishes the hosting activity. Every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)  {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                //Code for back arrow
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Fades one view in and the other out over mShortAnimationDuration. The view being shown
     * starts at alpha 0 and is made visible first so the fade can be seen. A view that is already
     * visible is left as it is.
     */
    private void crossfadeViews(final View visibleViewToHide, final View hiddenViewToShow) {

        if (hiddenViewToShow.getVisibility() != View.VISIBLE) {
            hiddenViewToShow.setAlpha(0f);
            hiddenViewToShow.setVisibility(View.VISIBLE);
            hiddenViewToShow.animate()
                    .alpha(1f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(null);
        }
        // Animate the view being hidden to 0% opacity. After the animation ends,
        // set its visibility to GONE.
        if (visibleViewToHide.getVisibility() != View.GONE) {
            visibleViewToHide.animate()
                    .alpha(0f)
                    .setDuration(mShortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            visibleViewToHide.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Fixed at one column for every screen.
     */
    private int getColumnCount() {
        return  1;
    }
}
