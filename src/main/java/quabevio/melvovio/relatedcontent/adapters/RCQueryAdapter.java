/*
 * Drives a RecyclerView that shows the results of an IRCQuery as titled groups of rows. loadAsync
 * builds the groups: an optional subscription promotion group first, then one RCGroup per query
 * section. RecyclerView then moves between three methods: getItemViewType turns each row's runtime
 * class into an RCItemType number, onCreateViewHolder turns that number back into a matching
 * holder, and onBindViewHolder fills the holder. Holders that show thumbnails or HTML fragments do
 * the slow work on AsyncTask's thread pool and cancel their earlier task when rebound.
 * onItemClicked expands "more" rows in place, sends expired books into the subscription flow and
 * passes any other tap to the handler.
 */
package quabevio.melvovio.relatedcontent.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.OTGroupWrapper;
import quabevio.melvovio.adapters.RecyclerLoaderAdapter;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.subscriptions.PurchaseFragmentProvider;
import quabevio.melvovio.relatedcontent.IRGSubscriptionDismissedCallback;
import quabevio.melvovio.relatedcontent.IRGSubscriptionWidgetCallback;
import quabevio.melvovio.relatedcontent.LookupFragment;
import quabevio.melvovio.relatedcontent.RCSubscriptionItem;
import quabevio.melvovio.relatedcontent.RGSubscriptionWidgetProvider;
import quabevio.melvovio.relatedcontent.controllers.RCQueryController;
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil;
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle;
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil;
import quabevio.melvovio.subscriptions.SubscriptionUtil;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.subscriptions.FeedFlavor;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed;
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingPreferences;

import com.google.android.flexbox.FlexboxLayout;

import core.otFoundation.image.otImage;
import core.otRelatedContent.entity.ICrossReference;
import core.otRelatedContent.entity.ICrossReferencesGroup;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.items.IMediaItem;
import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.items.RCAddNoteItem;
import core.otRelatedContent.items.RCAnnotation;
import core.otRelatedContent.items.RCBookResult;
import core.otRelatedContent.items.RCBookResultBase;
import core.otRelatedContent.items.RCExpiredBook;
import core.otRelatedContent.items.RCStoreItem;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.results.IRCSection;
import core.otRelatedContent.results.RCMoreItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.NotImplementedException;

import unnamed.CancelToken;
import unnamed.DictLocation;
import unnamed.DocumentAccess;
import unnamed.HistoryRecord;
import unnamed.LibraryDocument;
import unnamed.IndexedIterable;
import unnamed.LibraryDocument;
import unnamed.LocatedRelatedItem;
import unnamed.RandomAccessInputStream;
import unnamed.RandomAccessStream;
import unnamed.Subscription2;
import unnamed.TypedArray2;

/**
 * Implements IRGSubscriptionWidgetCallback so the promotion row's buttons can ask the adapter to
 * drop its own group.
 */
public class RCQueryAdapter extends RecyclerLoaderAdapter<IRCItem, View> implements IRGSubscriptionWidgetCallback {
    /**
     * The int values are the view-type numbers RecyclerView stores, and the two from overloads
     * convert in each direction. A new row kind needs a value here, a branch in from(Object) and a
     * case in onCreateViewHolder.
     */
    public enum RCItemType {

        Unknown(0),
        Header(1),
        Item(2),
        Book(3),
        Fragment(4),
        Xrefs(5),
        Entity(6),
        Note(7),
        AddNote(8),
        Media(9),
        Search(10),
        Store(11),
        BookWithTitle(12),
        Subscription(13),
        ExpiredBook(14);

        private final int _value;

        RCItemType(int value) {
            _value = value;
        }

        public final int getValue() {
            return _value;
        }

        /**
         * The instanceof checks run in order and the first match wins. An object that is both an
         * RCBookResultBase and an IRCBookContent is therefore Book, and a DictLocation is
         * BookWithTitle even if it matches a later type. RCGroup and String both give Header, and
         * anything unmatched gives Item, which gets the plain RCItemHolder.
         */
        public static RCItemType from(Object item) {
            if( item instanceof RCEntity ) {
                return Entity;
            }

            if (item instanceof DictLocation ) {
                return BookWithTitle;
            }

            if( item instanceof RCBookResultBase) {
                return Book;
            }

            if( item instanceof ICrossReferencesGroup ) {
                return Xrefs;
            }

            if( item instanceof LocatedRelatedItem ) {
                return Search;
            }

            if( item instanceof IRCBookContent) {
                return Fragment;
            }

            if( item instanceof IMediaItem) {
                return Media;
            }

            if( item instanceof RCAnnotation) {
                return Note;
            }

            if( item instanceof RCAddNoteItem) {
                return AddNote;
            }

            if( item instanceof RCStoreItem ) {
                return Store;
            }

            if( item instanceof RCSubscriptionItem ) {
                return Subscription;
            }

            if( item instanceof RCExpiredBook ) {
                return ExpiredBook;
            }

            if( item instanceof RCGroup)
            {
                return Header;
            }

            if( item instanceof String ) {
                return Header;
            }

            return Item;
        }

        /**
         * Linear scan over the constants. A number that matches none of them returns Unknown,
         * which onCreateViewHolder's default branch turns into a plain RCItemHolder.
         */
        public static RCItemType from(final int value) {
            for (RCItemType item : RCItemType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }

            return Unknown;
        }
    }

    /**
     * Adds a click callback that carries the tapped view and a type or position. XrefsHolder casts
     * _adapterHandler to this interface to report chip taps, so the handler passed to the
     * constructor must implement it.
     */
    public interface RCItemHandler extends AdapterHandler<IRCItem>
    {
        void onItemClicked(IRCItem item, View view, int type);
    }

    /**
     * One transformer, held in a static field, shared by every adapter and holder. getTransformer
     * builds it lazily from the fragments.xslt asset, and background tasks use it only inside a
     * synchronized block on the instance.
     */
    private static Transformer Transformer;

    /**
     * The query whose sections fill the adapter. When it is null, loadAsync returns an empty list.
     */
    private final IRCQuery _source;

    public RCQueryAdapter(Context context, RCItemHandler adapterHandler, IRCQuery source) {
        super(context, adapterHandler);

        // Set here although the final field is declared further down. Every holder constructor
        // inflates through it.
        this._layoutInflater = LayoutInflater.from(context);
        this._source = source;
    }

    public IRCQuery getSource() { return this._source; }

    private OTGroupWrapper<IRCItem> createSubscriptionGroup() {
        return new SubscriptionGroup();
    }

    @Override
    public void removeSubscriptionGroup() {
        // -1 marks that no promotion group was found. The loop runs to the end so that only the
        // last match is removed.
        int index = -1;
        for (int i = 0; i < _groups.size(); i++) {
            OTGroupWrapper<IRCItem> group = _groups.get(i);

            if (group instanceof SubscriptionGroup) {
                index = i;//keeping the last index means only the last subscription group is dismissed
            }
        }
        if (index != -1) {

            _groups.remove(index);
            // The group's index in _groups is what gets passed as the removed position.
            notifyItemRemoved(index);
        }
    }

    @Override
    public Iterable<OTGroupWrapper<IRCItem>> loadAsync(CancelToken cancelToken) {
        ArrayList<OTGroupWrapper<IRCItem>> groups = new ArrayList<>();
        IRCQuery source = this.getSource();
        // A token already cancelled here yields an empty list, without even the promotion group.
        if (source != null && !cancelToken.cancelled.get()) {


            // Added before any section group, so when present the promotion is the first group
            // shown.
            OTGroupWrapper<IRCItem> firstGroup = getFirstGroup();
            if (firstGroup != null) {
                groups.add(firstGroup);
            }

            // Counts sections from 1 so the first one can be recognised. With sections A, B and C,
            // j is 1 only for A, so A's header hides its divider while B and C keep theirs.
            int j = 0;
            for (IRCSection section : source.GetSections(cancelToken)) {
                ++j;
                if (!cancelToken.cancelled.get()) {
                    RCGroup group = new RCGroup(section);

                    if (j == 1) {
                        group.setShowDivider(false);
                    }

                    // Passes 5 as the count to LoadData. A cancel seen between items stops the
                    // loop, but the partial group is still added below.
                    for (IRCItem item : section.LoadData(5, cancelToken)) {
                        if (cancelToken.cancelled.get()) break;

                        group.Append(item);
                    }
                    groups.add(group);
                } else {
                    return groups;
                }
            }
        }
        return groups;
    }

    /**
     * Returns the promotion group, or null. The host must not be a LookupFragment, the marketing
     * toggle must be active, the widget provider must allow the widget and supply a flavor, and
     * the marketing feed must have loaded. Because && short-circuits, the provider and feed are
     * not consulted when an earlier check fails.
     */
    public OTGroupWrapper<IRCItem> getFirstGroup() {
        boolean excludeLookup = false;
        if (_adapterHandler instanceof RCQueryController) {
            RCQueryController rcQueryController = (RCQueryController) _adapterHandler;

            if (rcQueryController.getParent() instanceof LookupFragment) {
                excludeLookup = true;
            }
        }
        boolean isEligibleFragment = !excludeLookup;
        if (isEligibleFragment &&
                SubscriptionMarketingToggle.INSTANCE.isActive() &&
                RGSubscriptionWidgetProvider.INSTANCE.shouldShowWidget(_context) &&
                RGSubscriptionWidgetProvider.INSTANCE.getFlavor() != null &&
                SubscriptionMarketingFeed.INSTANCE.getHasLoaded()) {
            return createSubscriptionGroup();
        }

        return null;
    }

    /**
     * One query section as an adapter group, titled with the section's title. _showDivider starts
     * true and is cleared only for the first section in loadAsync; onBindViewHolder reads it for
     * the header row.
     */
    static class RCGroup extends OTGroupWrapper<IRCItem> {
        private boolean _showDivider = true;
        private final IRCSection _section;

        private RCGroup(IRCSection section) {
            super(IRCItem.class, section.GetTitle(), true);
            _section = section;
        }

        private void setShowDivider(boolean showDivider) {
            _showDivider = showDivider;
        }

        private boolean shouldShowDivider() {
            return _showDivider;
        }
    }

    /**
     * Group with an empty title holding exactly one RCSubscriptionItem. RCItemType.from maps that
     * item to Subscription, which selects SubscriptionHolder or DummyItem.
     */
    static class SubscriptionGroup extends OTGroupWrapper<IRCItem> {
        private SubscriptionGroup() {
            super(IRCItem.class, "", false);
            Append(new RCSubscriptionItem());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The number returned here is what RecyclerView later hands to onCreateViewHolder, so both
        // directions of RCItemType must agree.
        return RCItemType.from(getItem(position)).getValue();
    }

    public final LayoutInflater _layoutInflater;

    /**
     * Builds a holder for a view-type number. For Subscription rows the feed flavor is read at
     * creation time. When it is null a DummyItem is returned so RecyclerView still gets a non-null
     * holder. Item and Unknown both fall through to the plain RCItemHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RCItemType itemType = RCItemType.from(viewType);

        switch(itemType)
        {
            case Header: return new HeaderViewHolder(parent);
            case BookWithTitle:  return new BookFragmentWithTitleHolder(parent);
            case Fragment:       return new BookFragmentHolder(parent);
            case Book:           return new BookResultHolder(parent);
            case Entity:         return new EntityHolder(parent);
            case Note:           return new NoteHolder(parent);
            case AddNote:        return new AddNoteHolder(parent);
            case Media:          return new MediaHolder(parent);
            case Store:          return new StoreItemHolder(parent);
            case Xrefs:          return new XrefsHolder(parent);
            case Subscription: {
                FeedFlavor flavor = RGSubscriptionWidgetProvider.INSTANCE.getFlavor();
                if(flavor != null) {
                    // Tints the middle and lower stripe drawables from the flavor before the
                    // promotion holder is created.
                    updateMiddleStripeColor(flavor);
                    updateBottomStripeColor(flavor);
                    return new SubscriptionHolder(this, RGSubscriptionWidgetProvider.INSTANCE, flavor, parent);
                }else {
                    return new DummyItem(LayoutInflater.from(_context), parent);
                }
            }
            case ExpiredBook:    return new ExpiredBookHolder(parent);
            case Item:  // Fall-through
            default:             return new RCItemHolder<>(parent);
        }
    }

    /**
     * ItemViewHolder subclasses bind themselves. Headers are filled here only when the holder
     * class is exactly HeaderViewHolder and the item is an RCGroup, so a String header gets no
     * text from this method. A null item leaves the holder untouched.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        if( item == null ) {
            return;
        }

        if( holder instanceof ItemViewHolder ) {
            ((ItemViewHolder) holder).bindItem(item, position);
        } else if( holder.getClass().equals( HeaderViewHolder.class ) && item instanceof RCGroup ){
            RCGroup group = (RCGroup) item;
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.getTextView().setText(group.GetTitle());

            //This is the code to draw the divider for the sections
            if (position == 0) {
                headerViewHolder.getDivider().setVisibility(View.INVISIBLE);
            } else {
                headerViewHolder.getDivider().setVisibility(View.VISIBLE);
            }

            // This check sets the divider's visibility last, so the group's shouldShowDivider flag
            // is what takes effect. A hidden divider uses GONE and frees its space.
            if (group.shouldShowDivider()) {
                headerViewHolder.getDivider().setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.getDivider().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View createItemView() {
        // The base hooks for creating and binding plain item views are not used by this adapter.
        // Calling either one throws.
        throw new NotImplementedException("Resource guide needed to override more than this");
    }

    @Override
    public void bindItemView(View view, IRCItem item) {
        throw new NotImplementedException("Resource guide needed to override more than this");
    }

    /**
     * Three cases: an RCMoreItem loads more rows into its own group, an RCExpiredBook may open the
     * subscription flow, and every other item goes to the handler. Expired-book taps are never
     * forwarded to the handler, even when no subscription action applies.
     */
    @Override
    public void onItemClicked(IRCItem item, int position) {

        if (item instanceof RCMoreItem) {
            // Recomputes the "more" row's adapter position by counting one header row for each
            // non-empty group and then one row per item up to the match. Example: group 1 has a
            // header and three items at positions 0 to 3, and group 2 has a header at 4. If group
            // 2's first item is the more item, i ends at 5, its position.
            int i = 0;

            for (OTGroupWrapper<IRCItem> group : _groups) {

                // Empty groups add no header row, so they are skipped without counting.
                if (group.Length() == 0) {
                    continue;
                }

                ++i;

                for (IRCItem groupItem : group) {

                    // Identity comparison: the exact instance that was tapped must be found.
                    if (groupItem == item) {

                        loadMoreItems(group, (RCMoreItem) item, i);

                        return;

                    }

                    ++i;

                }
            }
            return;
        } else if (item instanceof  RCExpiredBook) {
            HistoryRecord doc = ((RCExpiredBook) item).GetDocument();
            if (doc instanceof LibraryDocument) {
                LibraryDocument libDoc = (LibraryDocument) doc;
                DocumentAccess access = new DocumentAccess(libDoc);
                int accessType = access.getAccessType();
                int subscriptionStatus = access.getSubscriptionStatus();

                // The chooser path runs only when both the access type and the subscription status
                // equal 2 and the document has at least one linked subscription. Otherwise the tap
                // does nothing.
                if (accessType == 2 && subscriptionStatus == 2) {
                    IndexedIterable<Subscription2> subscriptions = access.getSubscriptions();
                    if (subscriptions.Length() > 0) {
                        // Only the first linked subscription is offered.
                        final Subscription2 linkedSubscription = subscriptions.GetAt(0L);
                        // The chooser needs a FragmentActivity and an active marketing toggle.
                        // Otherwise the generic subscription management page is opened, provided a
                        // context exists.
                        if (_context instanceof FragmentActivity && SubscriptionMarketingToggle.INSTANCE.isActive()) {
                            SubscriptionExpiredNotificationUtil.INSTANCE.showSubscriptionChooser((FragmentActivity)_context, linkedSubscription, libDoc.GetObjectId(), "rg_expired_document");
                        } else {
                            if (_context != null) {
                                SubscriptionUrlUtil.INSTANCE.showSubscriptionManagementPage(_context);
                            }
                        }
                        return;
                    }
                }
            }
        } else {
            _adapterHandler.onItemClicked(item, position);
        }
    }

    /**
     * Loads the rest of a group in the background with the shared CancelToken.instance, then
     * splices the result in on the UI thread. startRow is the more row's position, computed in
     * onItemClicked.
     */
    private void loadMoreItems(final OTGroupWrapper<IRCItem> group,final RCMoreItem moreItem,final int startRow)
    {
        new AsyncTask<Void, Void, TypedArray2<IRCItem>>() {
            @Override
            protected TypedArray2<IRCItem> doInBackground(Void... params) {
                return moreItem.LoadMore(CancelToken.instance);
            }

            @Override
            protected void onPostExecute(TypedArray2<IRCItem> moreData) {
                super.onPostExecute(moreData);

                // Treats the group's last entry as the more item and removes it.
                group.RemoveAt(group.Length() - 1); // Remove the more item

                // Assumes the loaded array begins with the rows already shown. Example: five items
                // plus the more row leave five after removal. If moreData has 12,
                // additionalItemCount is 7 and j starts at 5.
                int additionalItemCount = moreData.Length() - group.Length();
                int j = group.Length();

                // j counts down from the current length, so the first Length() entries of moreData
                // are skipped and only the rest are appended. With j = 5, entries 0 to 4 are
                // skipped and entries 5 to 11 are added.
                for (IRCItem subItem : moreData) {

                    if( j <= 0 ) {
                        group.Append(subItem);
                    }

                    --j;

                }

                // The more row's removal and the new rows are reported at the same start position.
                notifyItemRemoved( startRow );

                notifyItemRangeInserted(startRow, additionalItemCount);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Tints the shared middle-stripe drawable resource with the flavor's mid paint. Nothing
     * changes when the drawable or the flavor is null.
     */
    private void updateMiddleStripeColor(FeedFlavor flavor) {
        Drawable stripe = ContextCompat.getDrawable(_context, R.drawable.ic_middle_paint_stripe_resource_guide);
        if (stripe != null && flavor != null) {
            stripe.setTint(flavor.getMidPaint());
        }
    }

    /**
     * Same as the middle stripe, but for the bottom stripe and the flavor's lower paint.
     */
    private void updateBottomStripeColor(FeedFlavor flavor) {
        Drawable stripe = ContextCompat.getDrawable(_context, R.drawable.ic_bottom_paint_stripe_resource_guide);
        if (stripe != null && flavor != null) {
            stripe.setTint(flavor.getLowerPaint());
        }
    }

    /**
     * The promotion row. Its colours and title come from a FeedFlavor. The constructor wires
     * first-pass button actions, and bindItem replaces them with the ones that record the
     * dismissal and open the purchase widget.
     */
    public class SubscriptionHolder extends RecyclerLoaderAdapter<IRCItem, View>.ItemViewHolder<RCSubscriptionItem, View> {

        private final View _textBackground1;
        private final View _textBackground2;
        private final TextView _titleTextView;
        private final ImageView _featuredImageView;
        private final TextView _contentTextView;
        private final Button _cancelButton;

        private final View _cancelButtonBorder;
        private final Button _okButton;
        private FeedFlavor flavor;

        /**
         * In onCreateViewHolder, callback is this adapter and dismissCallback is the widget
         * provider. The listeners set here apply only until bindItem runs.
         */
        private SubscriptionHolder(final IRGSubscriptionWidgetCallback callback, final IRGSubscriptionDismissedCallback dismissCallback, FeedFlavor feedFlavor, ViewGroup parent) {
            super(_layoutInflater, R.layout.fragment_rg_subscription_marketing, parent);
            flavor = feedFlavor;

            //Hook up the views
            _textBackground1 = itemView.findViewById(niv.quabevio.melvovio.R.id.text_background1);
            _textBackground2 = itemView.findViewById(niv.quabevio.melvovio.R.id.text_background2);
            _titleTextView = itemView.findViewById(niv.quabevio.melvovio.R.id.title_text_view);
            _featuredImageView = itemView.findViewById(R.id.featured_image);
            _contentTextView = itemView.findViewById(niv.quabevio.melvovio.R.id.content_text_view);
            _cancelButton = itemView.findViewById(niv.quabevio.melvovio.R.id.cancel_button);
            _cancelButtonBorder = itemView.findViewById(niv.quabevio.melvovio.R.id.cancel_button_border);
            _okButton = itemView.findViewById(niv.quabevio.melvovio.R.id.ok_button);

            // First-pass cancel removes the promotion group and, when a context is available,
            // tells the dismiss callback.
            _cancelButton.setOnClickListener(v -> {
                callback.removeSubscriptionGroup();

                if(getItemView().getContext() != null) {
                    dismissCallback.onDismissed(getItemView().getContext());
                }
            });

            _okButton.setOnClickListener(v ->{
                callback.removeSubscriptionGroup();
            });

            //Initialize the view content
            _textBackground1.setBackgroundColor(feedFlavor.getUpperPaint());
            _textBackground2.setBackgroundColor(feedFlavor.getLowerPaint());
            _titleTextView.setTextColor(feedFlavor.getUpperPaint());
            _titleTextView.setText(String.format("%s Now Available", feedFlavor.getTitle()));
            _contentTextView.setTextColor(feedFlavor.getMidPaint());
            _contentTextView.setText("Apply God's word to your life with ease");
            updateCancelBorderTint();
            updateCancelButtonColor(feedFlavor);
            updateOkButtonColor(feedFlavor);
        }

        @Override
        public void bindItem(RCSubscriptionItem subscriptionItem, int position) {
            _cancelButton.setOnClickListener(
                    v -> {
                        // Stores that the promotion should not show again for "resource_guide"
                        // under the provider's id, so the widget provider can suppress it later.
                        // Then it logs a hide event with that location.
                        SubscriptionMarketingPreferences.INSTANCE.setShouldShow(itemView.getContext(), "resource_guide", RGSubscriptionWidgetProvider.INSTANCE.getId(), false);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("location", "resource_guide");
                        FlurryDelegate.Companion.logEvent("Subscriptions - Hide Promotion", params);
                        removeSubscriptionGroup();
                    }
            );
            _okButton.setOnClickListener(v -> {
                PurchaseFragmentProvider provider = SubscriptionMarketingFeed.INSTANCE.getPurchaseSubscriptionProvider();
                Context context = _context;
                FeedFlavor feedFlavor = flavor;
                // The purchase widget opens only when the feed has a provider, the context is a
                // FragmentActivity and the flavor is set. The group is removed even when the
                // widget does not open.
                if ((provider != null) && (context instanceof FragmentActivity) && (feedFlavor != null)) {
                    FragmentActivity fragmentActivity = (FragmentActivity) context;
                    provider.showWidget(fragmentActivity, feedFlavor, "resource_guide");
                }

                removeSubscriptionGroup();
            });
            updateContent();
        }

        /**
         * Cancel button background: a 5dp rounded rectangle in lower paint, switching to the lower
         * "clicked" paint while pressed. The state list picks the first entry whose states match,
         * so "not pressed" and "pressed" together cover every state.
         */
        private void updateCancelButtonColor(FeedFlavor feedFlavor) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(UIUtils.convertDpToPixels(5.0f));
            drawable.setColor(ColorStateList.valueOf(feedFlavor.getLowerPaint()));

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(UIUtils.convertDpToPixels(5.0f));
            pressedDrawable.setColor(ColorStateList.valueOf(feedFlavor.getLowerPaintClicked()));

            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

            _cancelButton.setBackground(listDrawable);
        }

        /**
         * Mirrors the cancel button, using upper paint and the upper "clicked" paint.
         */
        private void updateOkButtonColor(FeedFlavor feedFlavor) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(UIUtils.convertDpToPixels(5.0f));
            drawable.setColor(ColorStateList.valueOf(feedFlavor.getUpperPaint()));

            GradientDrawable pressedDrawable = new GradientDrawable();
            pressedDrawable.setCornerRadius(UIUtils.convertDpToPixels(5.0f));
            pressedDrawable.setColor(ColorStateList.valueOf(feedFlavor.getUpperPaintClicked()));

            StateListDrawable listDrawable = new StateListDrawable();
            listDrawable.addState(new int[]{-android.R.attr.state_pressed}, drawable);
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

            _okButton.setBackground(listDrawable);
        }

        /**
         * Reapplied on every bind so a reused holder always shows the current flavor's colours.
         * This overrides some colours set in the constructor.
         */
        private void updateContent() {
            _textBackground1.setBackgroundColor(flavor.getUpperPaint());
            _textBackground2.setBackgroundColor(flavor.getLowerPaint());
            _titleTextView.setTextColor(Color.WHITE);
            _contentTextView.setTextColor(flavor.getLowerPaint());
            _cancelButton.setTextColor(flavor.getUpperPaint());
            _okButton.setTextColor(Color.WHITE);
            updateCancelBorderTint();
        }

        /**
         * Builds an 8dp rounded outline with a 1dp stroke in the flavor's upper paint. It is set
         * as the border view's background and rebuilt on each call.
         */
        private void updateCancelBorderTint() {
            GradientDrawable gradientBG = new GradientDrawable();
            gradientBG.setCornerRadius(UIUtils.convertDpToPixels(8.0f));
            ColorStateList colorStateList = ColorStateList.valueOf(flavor.getUpperPaint());
            gradientBG.setStroke((int)UIUtils.convertDpToPixels(1.0f), colorStateList);
            _cancelButtonBorder.setBackground(gradientBG);
        }
    }


    // This is just here so that RecyclerView can take a viewholder during onCreateViewHolder but we don't want to override a layout
    public class DummyItem extends RecyclerLoaderAdapter<IRCItem, View>.ItemViewHolder<RCSubscriptionItem, View> {
        public DummyItem(LayoutInflater layout, ViewGroup parent) {
            super(layout, R.layout.rg_dummy_item, parent);
        }

        @Override
        public void bindItem(RCSubscriptionItem subscriptionItem, int position) {}
    }

    /**
     * A cross-reference group: an optional title plus one tappable text chip per reference,
     * wrapped by a FlexboxLayout.
     */
    class XrefsHolder extends RecyclerLoaderAdapter<IRCItem, View>.ItemViewHolder<ICrossReferencesGroup, View> {
        private final TextView _titleView;
        private final FlexboxLayout _flexbox;
        private final FlexboxLayout.LayoutParams _itemLayoutParams;

        private XrefsHolder(ViewGroup parent) {
            super(_layoutInflater, R.layout.rc_xrefs_item, parent);

            //initialize the view holder controls
            _titleView = itemView.findViewById(androidx.media.R.id.title);
            _flexbox = itemView.findViewById(R.id.xrefs);

            //create the layout params to use with the items added to the flexbox layout
            _itemLayoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Chip spacing: 0 left, 2dp top, 4dp right and 2dp bottom, converted to whole pixels.
            _itemLayoutParams.setMargins(0, (int)UIUtils.convertDpToPixels(2.0f), (int)UIUtils.convertDpToPixels(4.0f), (int)UIUtils.convertDpToPixels(2.0f));
        }

        @Override
        public void bindItem(ICrossReferencesGroup xrefs, int position) {

            //set the xref group title
            String title = xrefs.GetTitle();
            _titleView.setText(title);
            // The regex ^\s*$ matches a whitespace-only title such as "  ", which is hidden just
            // like a null or empty title.
            _titleView.setVisibility((title == null || title.length() == 0 || title.matches("^\\s*$")) ? View.GONE : View.VISIBLE);

            //add search term 'chips'
            _flexbox.removeAllViews();
            for (ICrossReference xref : xrefs.GetReferences()) {
                TextView chip = new TextView(_context);
                chip.setLayoutParams(_itemLayoutParams);                                        //set the layout parameters
                chip.setText(xref.GetTitle());                                        //wire up the DisplayText
                chip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);                      //set the text alignment
                chip.setBackground(_context.getResources().getDrawable(R.drawable.related_search_button_selector));                                   //set the background
                chip.setTextColor(_context.getResources().getColor(R.color.white));                                   //set the text color white
                int padding = (int)UIUtils.convertDpToPixels(12.0f);
                chip.setPadding(padding, padding, padding, padding);                            //set the padding
                _flexbox.addView(chip);                                                         //add it to the flexbox

                // Reports the single reference, not the group, together with the position captured
                // at bind time.
                chip.setOnClickListener(v -> ((RCItemHandler) _adapterHandler).onItemClicked(xref, v, position));
            }
        }
    }

    /**
     * An expired book row. It shows the thumbnail, or a generic cover, with the expired mask shown
     * and the subtitle and hit count coloured from theme attributes.
     */
    class ExpiredBookHolder extends RCItemHolder<RCExpiredBook> {

        private final ImageView _icon;
        private final ImageView _subscriptionMask;
        private final TextView _detailView;
        private final TextView _hitsView;

        private ExpiredBookHolder(ViewGroup parent) {
            super(R.layout.list_item_simple_two_lines_icon_with_hits, parent);
            _icon = itemView.findViewById(R.id.icon);
            _icon.setScaleType(ImageView.ScaleType.FIT_XY);
            _detailView = itemView.findViewById(R.id.sub_title);
            _subscriptionMask = itemView.findViewById(R.id.expired_mask);
            _hitsView = itemView.findViewById(R.id.number_hits);
        }

        @Override
        public void bindItem(RCExpiredBook item, int position) {
            super.bindItem(item, position);
            // Requires the item's document to be a LibraryDocument. Any other type makes this cast
            // throw.
            LibraryDocument doc = (LibraryDocument) item.GetDocument();

            try {
                otImage thumb = doc.getThumbnail(false);
                Bitmap b = BitmapFactory.decodeByteArray(thumb.GetSourceData(), 0, thumb.GetSourceDataLen());
                _icon.setImageDrawable(new BitmapDrawable(_context.getResources(), b));
            }
            catch (NullPointerException e) {
                if (_icon != null) {
                    _icon.setImageDrawable(_context.getDrawable(R.drawable.generic_missing_book_cover));
                }
            }

            _subscriptionMask.setVisibility(View.VISIBLE);

            //set the text style for the expired book
            TypedValue value = new TypedValue();
            // The same TypedValue is reused below. The text colours must be read from it before it
            // is overwritten by the hits-circle attribute.
            _context.getTheme().resolveAttribute(R.attr.otExpiredTextColor, value, true);
            _detailView.setTextColor(value.data);

            //set the hits view style for the expired book
            _hitsView.setVisibility(View.VISIBLE);
            _hitsView.setTextColor(value.data);
            // Second lookup into the same TypedValue. Here the resource id is used as the badge
            // background.
            _context.getTheme().resolveAttribute(R.attr.otExpiredHitsCircle, value, true);
            _hitsView.setBackgroundResource(value.resourceId);

            _hitsView.setText(String.valueOf(item.GetCount()));
        }
    }

    /**
     * A normal book-result row with a thumbnail and a hit-count badge. The expired mask is hidden
     * and the badge uses the regular style.
     */
    class BookResultHolder extends RCItemHolder<RCBookResultBase> {

        private final ImageView _icon;
        private final ImageView _subscriptionMask;
        private final TextView _hitsView;

        private BookResultHolder(ViewGroup parent) {
            super(R.layout.list_item_simple_two_lines_icon_with_hits, parent);
            _icon = itemView.findViewById(R.id.icon);
            _icon.setScaleType(ImageView.ScaleType.FIT_XY);
            _subscriptionMask = itemView.findViewById(R.id.expired_mask);
            _hitsView = itemView.findViewById(R.id.number_hits);
        }

        @Override
        public void bindItem(RCBookResultBase item, int position) {
            super.bindItem(item, position);
            LibraryDocument doc = (LibraryDocument) item.GetDocument();
            try {
                otImage thumb = doc.getThumbnail(false);
                Bitmap b = BitmapFactory.decodeByteArray(thumb.GetSourceData(), 0, thumb.GetSourceDataLen());
                _icon.setImageDrawable(new BitmapDrawable(_context.getResources(), b));
            }
            catch (NullPointerException e) {
                if (_icon != null) {
                    _icon.setImageDrawable(_context.getDrawable(R.drawable.generic_missing_book_cover));
                }
            }
            // GONE frees the mask's space in the shared two-line layout.
            _subscriptionMask.setVisibility(View.GONE);
            _hitsView.setBackgroundResource(R.drawable.badge_notification);
            _hitsView.setTextColor(_hitsView.getContext().getResources().getColor(R.color.white));
            if (item instanceof RCBookResult) {
                // The hit count is hidden only for an RCBookResult whose content classes include
                // 14. INVISIBLE keeps the badge's space so rows stay aligned.
                if (contains(((RCBookResult) item).GetContentClasses(), 14)) {
                    _hitsView.setVisibility(View.INVISIBLE);
                } else {
                    _hitsView.setVisibility(View.VISIBLE);
                }
            } else {
                _hitsView.setVisibility(View.VISIBLE);
            }
            _hitsView.setText(String.valueOf(item.GetCount()));
        }

        /**
         * Linear scan. GetAt yields an Integer, and comparing it with an int unboxes it, so values
         * are compared rather than references.
         */
        private boolean contains(TypedArray2<Integer> array, int value) {
            for (int i = 0; i < array.Length(); ++i) {
                if( array.GetAt(i) == value) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A media row whose thumbnail is decoded in the background and shown in an icon view added to
     * the layout's icon frame.
     */
    class MediaHolder extends RCItemHolder<IMediaItem> {

        private AsyncTask<Void, Void, Bitmap> _loadingTask;

        private final ImageView _icon;

        private MediaHolder(ViewGroup parent) {
            super(parent);
            FrameLayout iconLayout = itemView.findViewById(R.id.icon);
            _icon = new ImageView(_layoutInflater.getContext());
            // 50dp square, vertically centred in the frame.
            _icon.setLayoutParams(new FrameLayout.LayoutParams((int)UIUtils.convertDpToPixels(50.0f), (int)UIUtils.convertDpToPixels(50.0f),  Gravity.CENTER_VERTICAL));
            _icon.setScaleType(ImageView.ScaleType.FIT_XY);
            iconLayout.addView(_icon);
        }

        @Override
        public void bindItem(final IMediaItem mediaItem, int position) {
            super.bindItem(mediaItem, position);

            // cancel(false) does not interrupt a running decode. The isCancelled checks below drop
            // its result, so a reused holder never shows the previous item's image.
            if (_loadingTask != null) {
                _loadingTask.cancel(false);
            }

            // Clears the icon to transparent while the new thumbnail loads.
            _icon.setImageDrawable(new ColorDrawable(_context.getResources().getColor(R.color.transparent)));

            _loadingTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params)
                {
                    InputStream stream = null;
                    RandomAccessStream thumbnailStream = null;

                    try {
                        thumbnailStream = mediaItem.GetThumbnail().getContent();

                        stream = new RandomAccessInputStream(thumbnailStream);

                        // Scales every decoded thumbnail to 100 by 100 pixels.
                        Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(stream), 100, 100, true);
                        // A cancel that arrives during decoding discards the finished bitmap.
                        if( isCancelled() ) bitmap = null;

                        return bitmap;
                    } catch (NullPointerException e) {
                        // no thumbnail available
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (thumbnailStream != null) {
                            thumbnailStream.Close();
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    // Null or cancelled results leave the icon unchanged. _loadingTask is cleared
                    // only after a bitmap is shown.
                    if (bitmap == null || isCancelled()) {
                        return;
                    }

                    super.onPostExecute(bitmap);
                    _icon.setImageBitmap(bitmap);

                    _loadingTask = null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A book-content row that shows the document title, its thumbnail and an HTML fragment. The
     * fragment is loaded through FragmentHolder's background task.
     */
    public class BookFragmentWithTitleHolder extends FragmentHolder<IRCBookContent> {

        private final ImageView _icon;
        private final LinearLayout _container;

        private final TextView _titleView;
        private final TextView _textView;

        private BookFragmentWithTitleHolder(ViewGroup parent) {
            super(_layoutInflater, R.layout.rc_book_with_title_fragment, parent);

            _container = itemView.findViewById(R.id.resourceguide_layout);
            _titleView = itemView.findViewById(niv.quabevio.melvovio.R.id.title_view);
            _textView = itemView.findViewById(R.id.textView);

            FrameLayout iconLayout = itemView.findViewById(R.id.icon);
            _icon = new ImageView(_layoutInflater.getContext());
            _icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconLayout.addView(_icon);
        }

        @Override
        public void bindItem(IRCBookContent item, int position) {
            super.bindItem(item, position);
            LibraryDocument doc = (LibraryDocument) item.GetDocument();

            try {
                _titleView.setText(doc.GetTitle());
                otImage thumb = doc.getThumbnail(false);
                Bitmap b = BitmapFactory.decodeByteArray(thumb.GetSourceData(), 0, thumb.GetSourceDataLen());
                _icon.setImageDrawable(new BitmapDrawable(_context.getResources(), b));
            }
            catch (Throwable e) {
                if( _icon != null) {
                    _icon.setImageDrawable(_context.getDrawable(R.drawable.generic_missing_book_cover));
                }
            }

            // Runs once after the next layout pass, then unregisters itself. It sets the container
            // width to -1, the value of MATCH_PARENT. A new listener is added on every bind.
            _container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    ViewGroup.LayoutParams params = _container.getLayoutParams();

                    if( params != null ) {
                        params.width = -1; // strip static width
                        _container.setLayoutParams(params);
                    }
                }
            });

        }

        @Override
        protected String getFragmentAsync(IRCBookContent content) {
            return content.GetHtmlFragment();
        }

        @Override
        protected void onFragmentLoading() {
            // Clears the previous fragment so a reused row shows no stale text while loading.
            _textView.setText(null);
        }

        @Override
        protected void onFragmentLoaded(Spanned spanText, int position) {
            _textView.setText(spanText);
        }
    }

    /**
     * The same as BookFragmentWithTitleHolder but without the title view, using the
     * rc_book_fragment layout.
     */
    public class BookFragmentHolder extends FragmentHolder<IRCBookContent> {

        private final ImageView _icon;
        private final LinearLayout _container;

        private final TextView _textView;

        private BookFragmentHolder(ViewGroup parent) {
            super(_layoutInflater, R.layout.rc_book_fragment, parent);

            _container = itemView.findViewById(R.id.resourceguide_layout);
            _textView = itemView.findViewById(R.id.textView);

            FrameLayout iconLayout = itemView.findViewById(R.id.icon);
            _icon = new ImageView(_layoutInflater.getContext());
            _icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iconLayout.addView(_icon);
        }

        @Override
        public void bindItem(IRCBookContent item, int position) {
            super.bindItem(item, position);
            LibraryDocument doc = (LibraryDocument) item.GetDocument();
            try {
                otImage thumb = doc.getThumbnail(false);
                Bitmap b = BitmapFactory.decodeByteArray(thumb.GetSourceData(), 0, thumb.GetSourceDataLen());
                _icon.setImageDrawable(new BitmapDrawable(_context.getResources(), b));
            }
            catch (Throwable e) {
                if( _icon != null) {
                    _icon.setImageDrawable(_context.getDrawable(R.drawable.generic_missing_book_cover));
                }
            }

            _container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    ViewGroup.LayoutParams params = _container.getLayoutParams();

                    if( params != null ) {
                        params.width = -1; // strip static width
                        _container.setLayoutParams(params);
                    }
                }
            });

        }

        @Override
        protected String getFragmentAsync(IRCBookContent content) {
            return content.GetHtmlFragment();
        }

        @Override
        protected void onFragmentLoading() {
            _textView.setText(null);
        }

        @Override
        protected void onFragmentLoaded(Spanned spanText, int position) {
            _textView.setText(spanText);
        }
    }

    /**
     * Template for rows that show an HTML fragment. bindItem cancels any earlier task, calls
     * onFragmentLoading, then on a worker thread fetches the fragment, runs it through the shared
     * XSLT, converts it with Html.fromHtml and trims it. onFragmentLoaded then runs on the UI
     * thread unless the task was cancelled.
     */
    public abstract class FragmentHolder<TFragment> extends RecyclerLoaderAdapter<IRCItem, View>.ItemViewHolder<TFragment , View> {
        private AsyncTask<Void, Void, Spanned> _loadingTask;

        protected FragmentHolder(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            super(inflater, layoutId, parent);
        }

        @Override
        public void bindItem(final TFragment item, final int position) {
            if (_loadingTask != null) {
                _loadingTask.cancel(false);
            }

            onFragmentLoading();

            _loadingTask = new AsyncTask<Void, Void, Spanned>() {
                @Override
                protected Spanned doInBackground(Void... params) {

                    final Transformer transformer = getTransformer();
                    transformer.getOutputProperties();
                    // Wrapping in one div gives the transformer a single root element. Removing
                    // "epub:" turns, for example, epub:type into type.
                    String htmlFragment = String.format("<div>%s</div>", FragmentHolder.this.getFragmentAsync(item)).replace("epub:","");
                    // Starts as the wrapped input, so a TransformerException leaves the
                    // untransformed fragment in place.
                    String htmlSource = new String(htmlFragment);

                    try {
                        StringReader reader = new StringReader(htmlFragment);
                        StringWriter writer= new StringWriter();
                        // A Transformer instance must not run concurrently, and the thread pool
                        // may run several holders' tasks at once on this shared instance.
                        synchronized (transformer) {
                            transformer.transform(new StreamSource(reader), new StreamResult(writer));
                        }
                        htmlSource = writer.toString();
                    } catch (TransformerException e) {
                        e.printStackTrace();
                    }

                    Html.TagHandler tagHandler = new FragmentTagHandler(_context);
                    // An empty transform result falls back to the wrapped source fragment.
                    Spanned spanText = Html.fromHtml(htmlSource.length() != 0 ? htmlSource : htmlFragment, null, tagHandler);

                    // now lets trim for white space, since we all know HTML can go to hell on this.
                    if( spanText.length() > 0 ) {
                        final int length = spanText.length();
                        int start = 0;
                        while((start < length ) && Character.isWhitespace(spanText.charAt(start)))
                        {
                            ++start;
                        }
                        int end = length;
                        while((start < end) && Character.isWhitespace(spanText.charAt(end-1)))
                        {
                            --end;
                        }
                        // The SpannableStringBuilder range constructor keeps the spans within
                        // start..end.
                        return new SpannableStringBuilder(spanText, start, end);
                    }

                    return spanText;
                }

                @Override
                protected void onPostExecute(Spanned spanText) {
                    // A cancelled task never delivers, so only the latest bind's fragment reaches
                    // the view.
                    if (isCancelled()) {
                        return;
                    }

                    super.onPostExecute(spanText);
                    onFragmentLoaded( spanText, position );
                    _loadingTask = null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }//bindItem

        /**
         * Compiles the fragments.xslt asset into the static Transformer on first use and reuses it
         * afterwards. On failure it prints the error and returns null. The field stays null, so
         * the next call tries again.
         */
        private Transformer getTransformer() {

            if( Transformer != null ) {
                return Transformer;
            }

            InputStream inputStream = null;

            try {
                inputStream = _context.getAssets().open("fragments.xslt");
                // The assignment both caches the transformer and returns it.
                return Transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(inputStream));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            finally {
                if (inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }//getTransformer

        /**
         * Runs on the worker thread and supplies the raw HTML to transform.
         */
        protected abstract String getFragmentAsync(TFragment item);

        /**
         * Runs on the UI thread before the background task starts.
         */
        protected abstract void onFragmentLoading();

        /**
         * Runs on the UI thread with the trimmed result and the position captured at bind time.
         */
        protected abstract void onFragmentLoaded(Spanned htmlFragment, int position);
    }

    /**
     * Adds the fixed store icon once, when the holder is built. Binding only sets the title and
     * subtitle.
     */
    class StoreItemHolder extends RCItemHolder<RCStoreItem> {
        private StoreItemHolder(ViewGroup parent) {
            super(parent);
            FrameLayout iconLayout = itemView.findViewById(R.id.icon);
            ImageView icon = new ImageView(_layoutInflater.getContext());
            icon.setImageResource(R.drawable.nux_store_icon);
            iconLayout.addView(icon);
        }

        @Override
        public void bindItem(RCStoreItem item, int position) {
            super.bindItem(item, position);
        }
    }

    class AddNoteHolder extends RCItemHolder<RCAddNoteItem> {
        /**
         * The icon depends only on the theme, so it is resolved once at construction rather than
         * on each bind.
         */
        private AddNoteHolder(ViewGroup parent) {
            super(parent);
            FrameLayout iconLayout = itemView.findViewById(R.id.icon);
            ImageView icon = new ImageView(_layoutInflater.getContext());

            TypedValue value = new TypedValue();

            //Finds the add notes icon for our theme (i.e light add note icon or dark add note icon)
            itemView.getContext().getTheme().resolveAttribute(R.attr.otAddNoteIcon,value,true);

            icon.setImageResource(value.resourceId);
            iconLayout.addView(icon);
        }
    }

    class NoteHolder extends RCItemHolder<RCAnnotation> {
        /**
         * Uses the base two-line layout without adding an icon.
         */
        public NoteHolder(ViewGroup parent) {
            super(parent);
            // Make use of statically defined item layout
        }
    }

    /**
     * Shows an icon chosen by the entity's type, on top of the base title and subtitle.
     */
    class EntityHolder extends RCItemHolder<RCEntity> {

        private final ImageView _icon;

        private EntityHolder(final ViewGroup parent) {
            super(parent);
            FrameLayout iconLayout = itemView.findViewById(R.id.icon);

            _icon = new ImageView(_layoutInflater.getContext());
            iconLayout.addView(_icon);
        }

        @Override
        public void bindItem(RCEntity item, int position) {
            super.bindItem(item, position);
            int resource = drawableResource(item.GetEntityType());
            _icon.setImageResource(resource);
        }

         /**
          * Only types 2, 1 and 5 map to a drawable. Every other type yields 0.
          */
         private int drawableResource(int entityType) {
              int resource;
              switch (entityType) {
                   case 2:
                        resource = R.drawable.rg_places_icon;
                        break;
                   case 1:
                       resource = R.drawable.rg_people_icon;
                       break;
                   case 5:
                       resource = R.drawable.rg_topics_icon;
                        break;
                   default:
                        resource = 0;
                        break;
              }
              return resource;
         }// drawableResource
    }

    //This class is the 'base' holder of all items that this adapter support, derived from IRCItem
    class RCItemHolder<TItem extends IRCItem> extends RecyclerLoaderAdapter<IRCItem, View>.ItemViewHolder<TItem, View>{
        protected final TextView _titleView;
        protected final TextView _detailView;
        private TItem _boundItem;

        private RCItemHolder(ViewGroup parent) {
            // Default layout for rows that do not supply their own. Subclasses such as
            // BookResultHolder pass a different layout through the second constructor.
            this(R.layout.list_item_simple_two_lines_icon, parent);
        }

        private RCItemHolder(int layoutId, ViewGroup parent) {
            super(_layoutInflater, layoutId, parent);

            //get the title and detail views for the RCItem
            _titleView = itemView.findViewById(androidx.media.R.id.title);
            _detailView = itemView.findViewById(R.id.sub_title);
        }

        @Override
        public void bindItem(final TItem item, final int position) {
            if( item == null ) {
                return;
            }
            // Remembered so the background load below can tell whether this holder still shows the
            // same item.
            _boundItem = item;

            //check if the item is near expiration
            boolean isNearExpiration = checkForExpiringStatus(item);

            String title = item.GetTitle();
            _titleView.setText( title );

            // A near-expiry book shows the "expiring soon" string in place of its own subtitle.
            String subtitle = isNearExpiration?_context.getString(R.string.subscription_expiring_soon):item.GetSubtitle();
            _detailView.setText(subtitle);

            // Hidden when the subtitle is null, empty or whitespace-only, as matched by ^\s*$.
            _detailView.setVisibility((subtitle == null || subtitle.length() == 0 || subtitle.matches("^\\s*$")) ? View.GONE : View.VISIBLE);

            //Update the detail view color because if is Expired, but it does not always have a subtitle
            updateDetailViewColor(isNearExpiration);


            if( (item instanceof RCMoreItem) == false ) {
                return;
            }

            final RCMoreItem moreItem = (RCMoreItem) item;

            // Items already expanded need no load.
            if( moreItem.HasLoadedMore() ) {
                return;
            }

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Uses the shared CancelToken.instance, so the load is not tied to this
                    // holder.
                    moreItem.LoadMore( CancelToken.instance );
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // The holder may have been reused for another row by now. Rebinding only when
                    // it still holds the same item avoids painting a different row. If
                    // HasLoadedMore then reports true, the rebind returns before starting another
                    // task.
                    if (_boundItem == item) {
                        bindItem(item,position);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }

        //This method is responisble for checking if a book is near expiration
        private boolean checkForExpiringStatus(TItem item) {

            //Return false if this is not a RCBookResult
            if (!(item instanceof RCBookResult)) { return false; }

            //Return false if the document is not a library document
            HistoryRecord doc = (((RCBookResult)item).GetDocument());
            if (!(doc instanceof LibraryDocument)) { return false; }

            LibraryDocument libDoc = (LibraryDocument) doc;
            // Access information is built afresh on every bind.
            DocumentAccess access = new DocumentAccess(libDoc);
            int accessType = access.getAccessType();

            //Return false unless the access type is 2
            if (accessType != 2) { return false; }

            //Check whether the subscription is nearly expired
            return SubscriptionUtil.INSTANCE.isNearlyExpired(libDoc.getProductId());
        }

        //This will update the color of the detail view
        private void updateDetailViewColor(boolean isNearExpiration) {
                // Set on every bind, not only for expiring items, so a reused holder that showed
                // the expiry colour goes back to the main foreground colour.
                int attributeToUse = isNearExpiration?R.attr.otExpiredTextColor:R.attr.otMainForeground;
                TypedValue value = new TypedValue();

                //Resolve the detail text color for the current theme
                _context.getTheme().resolveAttribute(attributeToUse,value,true);
                _detailView.setTextColor(value.data);
        }
    }//RCItemHolder

}//RCQueryAdapter
