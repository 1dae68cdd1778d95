/*
 * Binds store products to RecyclerView rows and drives the buy button on each row. swapList
 * installs a list and rebuilds a map from product ID to position. While the adapter is registered
 * on EventBusStore, download events use that map to redraw the product's row and the rows of any
 * downloading bundles that contain it. Binding fills in the title, subtitle, audio label, cover
 * and prices. The button state is chosen by download, subscription, install and ownership checks,
 * tried in that order. A restore-purchases row has its own layout and only a restore click
 * handler. Reaching the last row asks the Callback for more items, once for each new last
 * position.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.events.ProductPurchaseEvent;
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker;
import quabevio.melvovio.messaging.MessagingUtil;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.events.FileDownloadComplete;
import quabevio.melvovio.store.events.FileDownloadFailed;
import quabevio.melvovio.store.events.FileDownloadProgress;
import quabevio.melvovio.store.events.FileDownloadStarted;
import quabevio.melvovio.store.events.ProductDownloadCancelled;
import quabevio.melvovio.store.events.ProductDownloadFinished;
import quabevio.melvovio.store.network.RestorePurchases;
import quabevio.melvovio.store.util.BundleDownloadManager;
import quabevio.melvovio.store.util.LibraryHelper;
import quabevio.melvovio.store.util.ProductDownloadRunnable;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.subscriptions.SubscriptionUtil;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

import com.google.common.eventbus.Subscribe;
import com.squareup.picasso.Picasso;

import core.otBook.library.otLibrary;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.DocumentAccess;
import unnamed.LibraryDocument;
import unnamed.ProductDownloadManager;
import unnamed.ProductRecord;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {
    /**
     * View types returned by getItemViewType; onCreateViewHolder inflates the product layout for
     * any value other than TYPE_RESTORE_PURCHASES.
     */
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_RESTORE_PURCHASES = 2;
    /**
     * Static, so each instance's init rewrites it. onBindViewHolder compares a product's price
     * text against it to decide whether to show the list price.
     */
    private static String buyString;
    private LibraryHelper libraryHelper = LibraryHelper.instance();

    public interface Callback {
        public void openStoreProduct(Product product);

        public void openBook(Product product);

        public void lastItemReached();
    }

    /**
     * One holder type serves both layouts. A field whose id is missing from the inflated layout
     * stays null, so each bind branch touches only the fields of its own row type.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;
        public final TextView audioLabel;
        public final TextView titleView;
        public final TextView subTitleView;
        public final View buyButton;
        public final TextView priceView;
        public final TextView listPriceView;
        public final ImageView cancelDownloadIcon;
        public final View restorePurchases;

        public ViewHolder(View v) {
            super(v);
            coverView = (ImageView) v.findViewById(R.id.cover_image);
            audioLabel = (TextView) v.findViewById(R.id.audio_label);
            titleView = (TextView) v.findViewById(androidx.media.R.id.title);
            subTitleView = (TextView) v.findViewById(niv.quabevio.melvovio.R.id.subtitle);
            buyButton = v.findViewById(R.id.buy_button);
            priceView = (TextView) v.findViewById(R.id.price_text);
            listPriceView = (TextView) v.findViewById(R.id.list_price);
            cancelDownloadIcon = (ImageView) v.findViewById(R.id.cancel_download_icon);
            restorePurchases = v.findViewById(R.id.restore_in_app_purchases);
        }
    }

    private Callback mCallback;
    /**
     * Highest last-row position already reported to lastItemReached; -1 until one has been
     * reported, and resetLastReached sets it back to -1.
     */
    private int mLastReached = -1;
    private List<Product> mDataset;
    private String mDownloadLabel;
    private String mOpenLabel;
    private String mInstalled;
    private String mCancelDownloadLabel;
    private boolean mCanOpenResources;

    /**
     * Rebuilt on every swapList and read by update, so swapList must have run before store events
     * arrive.
     */
    private Map<Long, Integer> mIdToPosition;

    public StoreListAdapter(Callback callback, boolean canOpenResources) {
        mDataset = new ArrayList<>();
        mCallback = callback;
        mCanOpenResources = canOpenResources;
        init();
    }

    public StoreListAdapter(Callback callback) {
        this(callback, true);
    }

    /**
     * Labels come from the main activity's resources, so that activity must be available when the
     * adapter is constructed.
     */
    private void init() {
        Resources res;
        Context ctx = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        res = ctx.getResources();

        mDownloadLabel = res.getString(R.string.download);
        mCancelDownloadLabel = res.getString(R.string.cancel);
        mOpenLabel = res.getString(R.string.open);
        buyString = res.getString(R.string.library_item_buy);
        mInstalled = res.getString(R.string.store_buy_button_Installed);
    }

    public void registerStoreEvents() {
        EventBusStore.getDefault().register(this);
    }

    public void unregisterStoreEvents() {
        EventBusStore.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(FileDownloadStarted event) {
        update(event.getProductId());
    }

    @Subscribe
    public void onEvent(FileDownloadFailed event) {
        update(event.getProductId());
    }

    /**
     * Completing a single file does not redraw the row; the redraw comes with
     * ProductDownloadFinished.
     */
    @Subscribe
    public void onEvent(FileDownloadComplete event) {
    }

    @Subscribe
    public void onEvent(ProductDownloadFinished event) {
        // The product is recorded as installed before update requests the redraw, so the rebound
        // row reads the new state.
        libraryHelper.addInstalledProduct(event.getProductId());
        update(event.getProductId());
    }

    @Subscribe
    public void onEvent(ProductDownloadCancelled event) {
        update(event.getProductId());
    }

    @Subscribe
    public void onEvent(FileDownloadProgress event) {
    }

    /**
     * Redraws the product's own row if it is in the current list, then the row of every
     * downloading bundle that includes it. For example, product 7 inside a downloading bundle
     * shown at position 3 also refreshes row 3.
     */
    private void update(long productId) {
        Integer position = mIdToPosition.get(productId);
        if (null != position) {
            notifyItemChanged(position);
        }

        List<Long> bundleList = BundleDownloadManager.getInstance().getDownloadingBundleIdsWithThisProductInThem(productId);

        if (bundleList.size() > 0) {
            for (Long bundleId : bundleList) {
                position = mIdToPosition.get(bundleId);
                if (null != position) {
                    notifyItemChanged(position);
                }
            }
        }
    }

    public void swapList(List<Product> dataset) {
        mDataset = dataset;
        populateMap(dataset);
        notifyDataSetChanged();
    }

    /**
     * A product ID that appears twice maps to its later position. Each owned product is also
     * registered with libraryHelper while the map is built.
     */
    private void populateMap(List<Product> dataset) {
        mIdToPosition = new HashMap<>();
        for (int i = 0; i < dataset.size(); ++i) {
            Product product = dataset.get(i);
            mIdToPosition.put(product.getProductId(), i);

            if (product.ownsProduct()) {
                libraryHelper.addOwnsProduct(product.getProductId());
            }
        }
    }

    public void resetLastReached() {
        mLastReached = -1;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public StoreListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        View v;
        if (TYPE_RESTORE_PURCHASES == viewType) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_restore_purchases_item, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.store_list_item, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final Product product = mDataset.get(position);

        // Restore rows skip all product binding and only wire up the restore button.
        if (product.isRestorePurchasesItem()) {
            holder.restorePurchases.setOnClickListener(v -> {
                Context context = holder.itemView.getContext();
                // The restore needs a FragmentActivity; from any other context the click does
                // nothing.
                if (context instanceof FragmentActivity) {
                    FragmentActivity activity = (FragmentActivity) context;
                    Toast.makeText(activity, "Attempting to restore purchases", Toast.LENGTH_SHORT).show();
                    RestorePurchases restorePurchases = new RestorePurchases(new WeakReference<>(activity));
                    restorePurchases.restore();
                }
            });
        } else {
            holder.titleView.setText(product.getTitle());
            handleSubTitle(holder, product);
            int visibility = View.GONE;
            if (product.isAudio()) {
                visibility = View.VISIBLE;
            }
            holder.audioLabel.setVisibility(visibility);

            handleDownloadState(product, holder, position);

            // The cover is scaled to fit inside a 42 by 66 dp box and centered.
            int desiredWidth = (int) UIUtils.convertDpToPixels(42);
            int desiredHeight = (int) UIUtils.convertDpToPixels(66);
            Picasso.get().load(product.getCoverImageUrl()).centerInside().resize(desiredWidth, desiredHeight).into(holder.coverView);

            // Fires only for the final row, and only when its position is beyond the last one
            // reported. With 20 rows, binding row 19 calls lastItemReached once; rebinding row 19
            // does not call it again until the list grows or resetLastReached runs.
            if (position == (mDataset.size() - 1)) {
                if (position > mLastReached) {
                    mLastReached = position;
                    mCallback.lastItemReached();
                }
            }

            holder.listPriceView.setText(product.getListPrice());
            // The strike-through flag is ORed onto the view's existing flags, so it is kept on
            // recycled views.
            holder.listPriceView.setPaintFlags(holder.listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.itemView.setOnClickListener(v -> mCallback.openStoreProduct(product));



            // The struck-through list price shows only when StoreUtils reports a markdown and the
            // product is not owned by either check, is not downloading and is not priced with the
            // buy label. Otherwise INVISIBLE hides it but keeps its layout space.
            if (StoreUtils.showStrikeoutPrice(product.getListPrice(), product.getOurPrice())
                    //disable if libraryHelper says it is owned
                    && !libraryHelper.isOwned(product.getProductId())
                    //disable if our release APP reports it is owned
                    && !AmazonAndGooglePlayPriceTracker.getInstance().ownesProduct(String.valueOf(product.getProductId()))
                    //disable if we think it is already downloading
                    && !libraryHelper.isDownloading(product.getProductId())
                    && !product.getOurPrice().equalsIgnoreCase(buyString)) {
                holder.listPriceView.setVisibility(View.VISIBLE);
            } else {
                holder.listPriceView.setVisibility(View.INVISIBLE);
            }

        }
    }
    /**
     * Subtitle text and color follow subscription state. Nearly expired takes precedence over the
     * status value. Status 1 and 2 replace the subtitle with the active or expired label and use
     * the expired color. Any other status shows the product's current subtitle in the normal
     * themed color. setSubtitle writes the label into the Product itself.
     */
    private void handleSubTitle(ViewHolder holder, Product product) {
        LibraryDocument libraryDocument = otLibrary.getInstance().getDocumentCached(product.getProductId());
        DocumentAccess documentAccess = new DocumentAccess(libraryDocument);
        int status = documentAccess.getSubscriptionStatus();
        boolean nearlyExpired = SubscriptionUtil.INSTANCE.isNearlyExpired(product.getProductId());

        TypedValue typedValue = new TypedValue();

        if (nearlyExpired) {
            holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, typedValue, true);
            product.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_expiring_soon));
        } else if (status == 1) {
            // active subscription
            holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, typedValue, true);
            product.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_active_label));
        } else if (status == 2) {
            // expired subscription
            holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, typedValue, true);
            product.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_subscription_expired));
        } else {
            holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otThemedText, typedValue, true);
        }
        // Resolving with resolveRefs true leaves the final color value in data.
        holder.subTitleView.setTextColor(typedValue.data);
        holder.subTitleView.setText(product.getSubtitle());
    }

    /**
     * Tries button states in order. Downloading shows Cancel and cancels the download record. An
     * expired subscription without access opens the product page. Installed shows Open, or an
     * inert Installed label. Owned or free shows Download and starts a background download.
     * Anything else shows the price and posts a purchase event.
     */
    private void handleDownloadState(final Product product, final ViewHolder holder, final int position) {
        String priceText = product.getOurPrice();
        // The default buy action, kept only by the final branch; it sets the transaction source to
        // "store" before posting ProductPurchaseEvent.
        View.OnClickListener listener = v -> {
            MessagingUtil.getInstance().setTransactionSource(holder.itemView.getContext(), "store");
            ProductPurchaseEvent event = new ProductPurchaseEvent(product.getProductId());
            EventBus.getDefault().post(event);
        };

        LibraryDocument libraryDocument = otLibrary.getInstance().getDocumentCached(product.getProductId());
        DocumentAccess documentAccess = new DocumentAccess(libraryDocument);
        int status = documentAccess.getSubscriptionStatus();

        // True only when a cached library document exists and grants access; it is used only to
        // choose the expired-subscription branch.
        boolean isInstalled = libraryDocument != null && documentAccess.hasAccess();

        TypedValue resource = new TypedValue();
        Resources.Theme theme = holder.itemView.getContext().getTheme();
        // Hidden on every bind because holders are recycled; only the downloading branch makes it
        // visible again.
        holder.cancelDownloadIcon.setVisibility(View.GONE);
        int btnBackground;
        int priceTextColor;

        if (libraryHelper.isDownloading(product.getProductId())) {
            theme.resolveAttribute(R.attr.otStoreCancelButton, resource, true);
            btnBackground = resource.resourceId;
            theme.resolveAttribute(R.attr.otDrawerForeground, resource, true);
            priceTextColor = resource.data;
            priceText = mCancelDownloadLabel;
            holder.cancelDownloadIcon.setVisibility(View.VISIBLE);
            listener = v -> {
                ProductRecord record = ProductDownloadManager.getInstance().findDocument(product.getProductId());
                if (null != record) {
                    ProductDownloadManager.getInstance().cancelDocument(record);
                    // Redraws only when a download record was found, using the position captured
                    // when the row was bound.
                    notifyItemChanged(position);
                }
            };
        } else if (status == 2 && !isInstalled) {
            // expired subscription without access
            theme.resolveAttribute(R.attr.otStoreBuyButton, resource, true);
            btnBackground = resource.resourceId;
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, resource, true);
            priceTextColor = resource.data;
            listener = v -> mCallback.openStoreProduct(product);
        } else if (libraryHelper.isInstalled(product)) {
            theme.resolveAttribute(R.attr.otStoreOpenButton, resource, true);
            btnBackground = resource.resourceId;
            theme.resolveAttribute(R.attr.otStyledBackground, resource, true);
            priceTextColor = resource.data;
            // Bundles, and adapters built with canOpenResources false, show the Installed label
            // with a listener that does nothing.
            if (product.isBundle() || !mCanOpenResources) {
                priceText = mInstalled;
                listener = v -> {
                };
            } else {
                priceText = mOpenLabel;
                listener = v -> mCallback.openBook(product);
            }
        } else if (libraryHelper.isOwned(product.getProductId())
                || AmazonAndGooglePlayPriceTracker.getInstance().ownesProduct(String.valueOf(product.getProductId()))
                || product.isFree()) {
            theme.resolveAttribute(R.attr.otStoreBuyButton, resource, true);
            btnBackground = resource.resourceId;
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, resource, true);
            priceTextColor = resource.data;
            priceText = mDownloadLabel;
            listener = v -> {
                // Registers the product with the bundle manager, then runs the download on a new
                // thread and redraws the row so it can pick up the download state.
                BundleDownloadManager.getInstance().addDownload(product);
                ProductDownloadRunnable runnable = new ProductDownloadRunnable(product.getProductId());
                Thread downloadProcessor = new Thread(runnable);
                downloadProcessor.start();
                notifyItemChanged(position);
            };
        } else {
            // Keeps the price text and the default purchase listener set at the top.
            theme.resolveAttribute(R.attr.otStoreBuyButton, resource, true);
            btnBackground = resource.resourceId;
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, resource, true);
            priceTextColor = resource.data;
        }

        holder.priceView.setText(priceText);
        holder.buyButton.setOnClickListener(listener);
        holder.buyButton.setBackgroundResource(btnBackground);
        holder.priceView.setTextColor(priceTextColor);
    }


    /**
     * A null list or a position past the end falls back to TYPE_PRODUCT.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != mDataset && mDataset.size() > position) {
            Product product = mDataset.get(position);
            if (product.isRestorePurchasesItem()) {
                return TYPE_RESTORE_PURCHASES;
            }
        }
        return TYPE_PRODUCT;
    }
}
