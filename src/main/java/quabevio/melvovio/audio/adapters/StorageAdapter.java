/*
 * Lists stored documents with title, cover and formatted size, and lets the user free space by
 * offloading them. Tapping a row opens its offload panel in accordion style, and
 * mLastSelectedIndex is used to collapse the panel opened before. A Bible item whose document_type
 * is 2 is instead sent to the Handler's storage screen. Offloading deletes the local content,
 * drops the row, tells the Handler and redraws every row.
 */
package quabevio.melvovio.audio.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.data.StorageItem;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.util.StorageUtils;

import java.util.List;

import unnamed.OTString;

public class StorageAdapter extends RecyclerView.Adapter<StorageAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View tappable;
        public ImageView coverImage;
        public BaseTextView title, subTitle;
        public View expanded;
        public TextView offloadMessage;
        public TextView cancelButton, offloadButton;

        public ViewHolder(View v) {
            super(v);
            tappable = v.findViewById(R.id.tappable);
            coverImage = (ImageView) v.findViewById(R.id.cover_image);
            title = (BaseTextView) v.findViewById(androidx.media.R.id.title);
            subTitle = (BaseTextView) v.findViewById(R.id.sub_title);
            expanded = v.findViewById(R.id.expanded);
            offloadMessage = (TextView) v.findViewById(R.id.offload_message);
            cancelButton = (TextView) v.findViewById(niv.quabevio.melvovio.R.id.cancel_button);
            offloadButton = (TextView) v.findViewById(R.id.offload_button);
        }


    }

    /**
     * Implemented by the host. It is called to open a separate storage screen, and after an
     * offload to react to the freed space.
     */
    public interface Handler {
        void showStorageScreen(StorageItem item);

        void onFileDeleted();
    }


    private Handler mHandler;
    private List<StorageItem> mDataset;
    /**
     * Index of the last row tapped or canceled, or -1 when there is none.
     */
    private int mLastSelectedIndex = -1;

    public StorageAdapter(Handler handler) {
        mHandler = handler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nux_storage_item, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StorageItem item = mDataset.get(position);
        String sizeString = StorageUtils.formatSize(item.getSize());
        holder.subTitle.setText(sizeString);
        holder.title.setText(item.getDocument().GetTitle());
        holder.coverImage.setImageBitmap(item.getCoverImage());

        int expandedVisibility = item.isVisible() ? View.VISIBLE : View.GONE;
        holder.expanded.setVisibility(expandedVisibility);

        holder.tappable.setOnClickListener(v -> {

            // Bible documents of type 2 skip the panel and go to the Handler's storage screen.
            if (item.isBible() && (int) item.getDocument().getInt64AtColumnNamed("document_type") == 2) {
                mHandler.showStorageScreen(item);
                return;
            }

            boolean visible = item.isVisible();

            // Collapses the panel opened before when a different row is opened. Example: with row
            // 1 open, tapping row 3 closes row 1, opens row 3 and stores 3. The size check guards
            // against an index left past the end after an offload shrank the list.
            if (!visible && mLastSelectedIndex >= 0 && mLastSelectedIndex != position) {
                if (mLastSelectedIndex < mDataset.size()) {
                    mDataset.get(mLastSelectedIndex).setVisible(false);
                    notifyItemChanged(mLastSelectedIndex);
                }
            }

            item.setVisible(!visible);
            notifyItemChanged(position);
            mLastSelectedIndex = position;


        });


        populateProductSize(item, holder);


        // Collapses this row's panel and records it as the last row selected.
        holder.cancelButton.setOnClickListener(v -> {
            item.setVisible(false);
            notifyItemChanged(position);
            mLastSelectedIndex = position;
        });


        holder.offloadButton.setOnClickListener(v -> {

            // Type 2 documents also have their product files deleted by object id before the local
            // content is cleared.
            if ((int) item.getDocument().getInt64AtColumnNamed("document_type") == 2) {
                DownloadProductUtils.deleteProduct(holder.itemView.getContext(), item.getDocument().GetObjectId());
            }
            item.getDocument().clearLocalContent(true);
            // Removing a row shifts every position captured by the later rows' listeners, so the
            // whole list is redrawn instead of a single row.
            mDataset.remove(position);
            mHandler.onFileDeleted();
            notifyDataSetChanged();


        });

    }

    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }


    public void swapList(List<StorageItem> data) {
        mDataset = data;
        notifyDataSetChanged();
    }

    /**
     * Fills the panel text by putting the formatted size into the localized offload explanation
     * string.
     */
    private void populateProductSize(StorageItem item, ViewHolder holder) {

        Resources res = holder.itemView.getResources();
        OTString sizeString = new OTString(StorageUtils.formatSize(item.getSize()));
        String explanation = OTString.formatted(res.getString(R.string.offload_book_explanation), new Object[]{sizeString}).value;
        holder.offloadMessage.setText(explanation);

    }


}
