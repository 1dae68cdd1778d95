/*
 * Shows the library products that have updates, each with a cover, title, subtitle and a button
 * that starts the update download. At view creation it asks StoreUpdatesManager to recompute the
 * updateable products and fills the list. While resumed it listens on EventBus and reloads on each
 * StoreUpdatesChanged. An empty result becomes a single null entry, which getItemViewType,
 * createViewHolder and bindView turn into one message row. Each update row's button label and
 * enabled state come from the product's ProductDownloadManager status.
 */
package quabevio.melvovio.store.web;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.adapters.GeneralRecyclerAdapter;
import quabevio.melvovio.adapters.GeneralRecyclerInterface;
import quabevio.melvovio.events.StoreUpdatesChanged;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.util.StoreUpdatesManager;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import unnamed.LibraryDocument;
import unnamed.ProductDownloadManager;
import unnamed.OTString;

public class nxtStoreUpdatesFragment extends OTFragment implements
        GeneralRecyclerInterface<nxtStoreUpdatesFragment.ViewHolder>{

    private int mWindowId;
    private int mSourceWindowID;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private GeneralRecyclerAdapter<LibraryDocument, ViewHolder> mAdapter;
    private FrameLayout mProgressBar;
    /**
     * Monitor held while updateList swaps the adapter's dataset.
     */
    private String mLock = "mLock";

    /**
     * Returned by getItemViewType and tested in createViewHolder to choose the row layout and
     * holder class.
     */
    public static final int VIEW_TYPE_UPDATE = 1;
    public static final int VIEW_TYPE_EMPTY_MESSAGE = 2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param windowID ID of the source window
     * @return A new instance of fragment nxtStoreUpdatesFragment.
     */
    public static nxtStoreUpdatesFragment newInstance(int windowID) {
        nxtStoreUpdatesFragment fragment = new nxtStoreUpdatesFragment();
        Bundle args = new Bundle();
        // Stored under "WindowID" and "SourceWindowID". The setter also assigns the source id
        // directly on this instance.
        args.putInt("WindowID", windowID);
        args.putInt("SourceWindowID", windowID);
        fragment.setSourceWindowID(windowID);
        fragment.setArguments(args);
        return fragment;
    }

    public nxtStoreUpdatesFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are null when the fragment is built with the plain constructor rather than
        // newInstance; both window ids then stay 0.
        if (getArguments() != null) {
            mWindowId = args.getInt("WindowID");
            mSourceWindowID = args.getInt("SourceWindowID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.store_updates_fragment, container, false);

        mProgressBar = view.findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Starts with an empty list, and this fragment is handed to the adapter as its
        // GeneralRecyclerInterface.
        mAdapter = new GeneralRecyclerAdapter<LibraryDocument, ViewHolder>(new ArrayList<LibraryDocument>(), this);
        mRecyclerView.setAdapter(mAdapter);

        // mRootView and wrapper come from OTFragment; the wrapper, not the inflated layout, is
        // what this method returns.
        mRootView = view;
        wrapper = new otFragmentViewWrapper(getActivity(), this);

        // Must run before the wrapper is returned, since it inflates the toolbar from the same
        // inflater.
        setupToolbar(inflater);
        // The spinner shows until updateList finishes and hides it. The first load uses
        // updateUpdateableProducts; event-driven reloads read getUpdateableProducts instead.
        spinnerOn();
        updateList(StoreUpdatesManager.Instance().updateUpdateableProducts());

        wrapper.addView(view);
        return wrapper;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered only between onResume and onPause. Nothing reloads on resume itself, so a
        // change posted while paused appears only after the next StoreUpdatesChanged or a new
        // view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Follows the greenrobot EventBus onEvent naming. The list work is posted to the UI thread
     * because it touches views and the adapter.
     */
    public void onEvent(StoreUpdatesChanged updatesChanged){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                spinnerOn();
                updateList(StoreUpdatesManager.Instance().getUpdateableProducts());
            }
        });
    }

    /**
     * Null becomes an empty list. An empty list gets one null added to the list passed in, so []
     * becomes [null]. That gives an item count of 1, and getItemViewType then reports the
     * empty-message type. The spinner is switched off after the adapter is notified.
     */
    public void updateList(ArrayList<LibraryDocument> updateableProducts){
        if (updateableProducts == null)updateableProducts = new ArrayList<>();
        if (updateableProducts.size() <= 0) updateableProducts.add(null);
        //noinspection SynchronizeOnNonFinalField
        synchronized (mLock) {
            mAdapter.setDataset(updateableProducts);
        }
        mAdapter.notifyDataSetChanged();
        spinnerOff();
    }

    /**
     * Return an integer defining the type of view to return.
     * This method shall be used for the purpose of getItemViewType of the BaseAdapter class
     *
     * @param position Cell position
     * @return Integer indicating the type of view to return
     */
    @Override
    public int getItemViewType(int position) {
        // Only a lone null item counts as the empty message; a list holding one real product still
        // gets an update row.
        if (mAdapter.getItemCount() == 1 && mAdapter.getItem(position) == null) {
            return VIEW_TYPE_EMPTY_MESSAGE;
        }
        return VIEW_TYPE_UPDATE;
    }

    /**
     * Create the View Holder instance for your items. This method shall be used to return the actual view holder class.
     * that you'll be using
     *
     * @param parent   View group parent of the generated view
     * @param viewType Type of view to create
     * @return Generated view holder
     */
    @Override
    public ViewHolder createViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_EMPTY_MESSAGE) {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.updateable_product_empty, parent, false);
            ViewHolder viewHolder = new ViewHolder(layout);
            return viewHolder;
        } else {
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.updateable_product, parent, false);
            // UpdateViewHolder extends ViewHolder, and bindView uses instanceof on it to tell
            // update rows from the message row.
            UpdateViewHolder viewHolder = new UpdateViewHolder(layout);
            return viewHolder;
        }
    }

    /**
     * Bind the data of the item at 'position' to the view
     *
     * @param holder   View Holder to bind the data to
     * @param position Position of the item
     */
    @Override
    public void bindView(final ViewHolder holder, final int position) {
        if (holder instanceof UpdateViewHolder) {
            final UpdateViewHolder updateHolder = (UpdateViewHolder) holder;

            // Covers are resized to a square whose side is the toolbar height; centerInside keeps
            // the image's aspect ratio inside that square.
            int px = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
            // getImageFile returns null only when the product's path chain is missing. The bundled
            // cover is then set directly instead of going through Picasso.
            File imageFile = getImageFile(mAdapter.getItem(position));
            if (imageFile != null) {
                Picasso.get()
                        .load(imageFile)
                        .placeholder(R.drawable.generic_missing_book_cover)
                        .resize(px, px)
                        .centerInside()
                        .into(updateHolder.mCoverView);
            } else {
                updateHolder.mCoverView.setImageDrawable(getResources().getDrawable(R.drawable.generic_missing_book_cover));
            }

            // A missing title shows as an empty string rather than leaving the recycled view's old
            // text.
            String title = mAdapter.getItem(position).GetTitle();
            if (title == null) {
                title = "";
            }
            updateHolder.mTitle.setText(title);

            String sub_title = "";
            OTString str = mAdapter.getItem(position).getAssociatedName();
            if (str != null) {
                sub_title = str.value;
            }
            updateHolder.mSubTitle.setText(sub_title);

            String buttonText = getString(R.string.library_update_verb);
            // Status is looked up by the product's object id. The first group of codes gives the
            // loading label, 8 or 12 give the downloaded label, and both disable the button. Any
            // other code keeps the update label and enables it.
            int status = ProductDownloadManager.getInstance().getProductStatus(mAdapter.getItem(position).GetObjectId());
            if (status == 10 || status == 11 || status == 2 || status == 4
                    || status == 3 || status == 5 || status == 6 || status == 7) {
                // download in progress
                buttonText = getString(R.string.text_view_loading);
                updateHolder.mButton.setEnabled(false);
            } else if (status == 8 || status == 12) {
                // already downloaded
                buttonText = getString(R.string.library_downloaded);
                updateHolder.mButton.setEnabled(false);
            } else {
                updateHolder.mButton.setEnabled(true);
            }
            updateHolder.mButton.setText(buttonText);
            // The listener is reset on every bind because holders are recycled. It uses the
            // position captured at bind time.
            updateHolder.mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disable this button so it can't be clicked again
                    view.setEnabled(false);
                    Button button = (Button) view;
                    button.setText(getActivity().getString(R.string.text_view_loading));
                    StoreUpdatesManager.Instance().downloadUpdate(mAdapter.getItem(position).GetObjectId());
                }
            });
        } else {
            // empty message
            if (position == 0 && mAdapter.getItem(position) == null) {
                holder.mTitle.setText(getString(R.string.no_updates));
            } else {
                holder.mTitle.setText(getString(R.string.error_an_unknown_err_occurred));
            }
        }
    }

    private void setupToolbar(LayoutInflater inflater){
        // Falls back to the generic no-options toolbar layout when no toolbar id was set; the
        // chosen id is stored back into mToolbarID.
        mToolbarID = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackPressed());
        BaseTextView textView = mToolbarView.findViewById(R.id.note_title);
        textView.setText(R.string.store_updates);
        // When inActivity is true, the title uses 16sp and the SourceSansPro regular face;
        // otherwise the layout's styling stays.
        if (inActivity()) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setFamilyAndStyle("SourceSansPro", "regular");
        }
    }

    /**
     * Builds "<objectId>.jpg" in the parent directory of the path stored in the book settings'
     * tag. For example, tag "/a/b/book.x" with id 42 gives "/a/b/42.jpg". If the path has no
     * parent, File(null, s) resolves to s alone. Only a NullPointerException anywhere in the chain
     * yields null.
     */
    private File getImageFile(LibraryDocument product) {
        try {
            // the cover image lies next to the product's file
            String path = product.getBookInfo().getSettings().getTag();
            File dir = new File(path);

            File dir2 = dir.getParentFile();
            String s = String.format("%s.jpg", product.GetObjectId());
            File imageFile = new File(dir2, s);

            return imageFile;

        } catch (NullPointerException ne) {
            return null;
        }
    }

    private void spinnerOn() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void spinnerOff() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void setSourceWindowID(int windowID) {
        mSourceWindowID = windowID;
    }

    @Override
    public void onBackPressed(){
        // Back navigation removes this fragment from its container instead of finishing the
        // activity.
        getContainer().pop(this);
    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar(){
        return null;
    }

    /**
     * The base holder carries only the title view and is used as-is for the message row. Its
     * private constructor means only this fragment creates holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        private ViewHolder(RelativeLayout layout) {
            super(layout);
            mTitle = (TextView) layout.findViewById(R.id.title);
        }
    }

    /**
     * Adds the cover, subtitle and action button found in the update row layout.
     */
    public static class UpdateViewHolder extends ViewHolder {
        public ImageView mCoverView;
        public TextView mSubTitle;
        public Button mButton;

        private UpdateViewHolder(RelativeLayout layout) {
            super(layout);
            mCoverView = (ImageView) layout.findViewById(R.id.image_view);
            mSubTitle = (TextView) layout.findViewById(R.id.sub_title);
            mButton = (Button) layout.findViewById(R.id.button);
        }
    }
}
