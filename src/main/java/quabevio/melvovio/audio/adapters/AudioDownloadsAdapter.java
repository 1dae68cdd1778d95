/*
 * Lists the downloadable parts of an audio product, one DownloadItem per row. Each row shows a
 * name, a percent done, a total size, and one of three buttons: download, cancel or remove. The
 * button shown depends on the item's downloading, canceled, downloaded and current-size state, and
 * edit mode adds the remove option. Button clicks call DownloadProductUtils, change the item's
 * flags directly and redraw the row. Removing a file also posts a library reload event.
 */
package quabevio.melvovio.audio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.dash.util.AudioProductUtil;
import quabevio.melvovio.audio.data.DownloadItem;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent;

import java.text.DecimalFormat;
import java.util.List;

import unnamed.AudioBook;

public class AudioDownloadsAdapter extends RecyclerView.Adapter<AudioDownloadsAdapter.ViewHolder> {


    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView downloadButton, cancelButton, removeButton;
        public BaseTextView name, sizePrimary, sizeSecondary;

        public ViewHolder(View v) {
            super(v);
            downloadButton = (ImageView) v.findViewById(niv.quabevio.melvovio.R.id.download_button);
            removeButton = (ImageView) v.findViewById(R.id.remove_button);
            cancelButton = (ImageView) v.findViewById(niv.quabevio.melvovio.R.id.cancel_button);
            name = (BaseTextView) v.findViewById(R.id.download_name);
            sizePrimary = (BaseTextView) v.findViewById(R.id.size_primary);
            sizeSecondary = (BaseTextView) v.findViewById(R.id.size_secondary);

        }


    }


    /**
     * Null until swapList is first called. getItemCount treats null as an empty list.
     */
    private List<DownloadItem> mDataset;
    /**
     * Text color for finished items. The secondary color is used for all others.
     */
    private final int mPrimaryColor;
    private final int mSecondaryColor;
    /**
     * Set through setIsEditing. When true, rows with data on disk offer remove instead of
     * download.
     */
    private boolean isEditing;

    public AudioDownloadsAdapter(int primaryColor, int secondaryColor) {

        mPrimaryColor = primaryColor;
        mSecondaryColor = secondaryColor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nux_audio_download_item, parent, false);
        return new ViewHolder(v);

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadItem item = mDataset.get(position);

        // The checks below run in order, and each match overrides the buttons set before it, so
        // the last true condition wins. Example: an item that is not downloading and has
        // currentSize 12.5 is first given download, then the partial-size check switches it to
        // remove.
        if (isEditing) {
            holder.cancelButton.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);


            if (item.isDownloading()) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.GONE);
            }

            if (item.wasCanceled()) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.removeButton.setVisibility(View.GONE);
            }

            if (item.getCurrentSize() > 0.0f && !item.isDownloading()) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }

            // An item that is finished, or stopped with any bytes on disk, always ends in edit
            // mode with only remove showing.
            if (item.isDownloaded() || (!item.isDownloading() && item.getCurrentSize() > 0.0f)) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
                holder.removeButton.setVisibility(View.VISIBLE);
            }
        } else {

            // Outside edit mode remove is always hidden, and the same last-match-wins order
            // chooses between download and cancel.
            holder.removeButton.setVisibility(View.GONE);


            if (item.isDownloading()) {
                holder.cancelButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setVisibility(View.GONE);
            }

            if (item.wasCanceled()) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            if (item.getCurrentSize() > 0.0f && !item.isDownloading()) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // Because of >= 0, any stopped item, even one with zero bytes, ends up showing
            // download unless the finished check below hides it.
            if (item.getCurrentSize() >= 0.0f && !item.isDownloading()) {
                holder.cancelButton.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            if (item.isDownloaded()) {
                holder.downloadButton.setVisibility(View.GONE);
                holder.cancelButton.setVisibility(View.GONE);
            }

        }


        holder.sizeSecondary.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
        // Finished items use the primary color for the name and size, and all others use the
        // secondary color.
        int colorToUse = item.isDownloaded() ? mPrimaryColor : mSecondaryColor;
        holder.name.setTextColor(colorToUse);
        holder.sizeSecondary.setTextColor(colorToUse);
        holder.name.setText(item.getName());



        // A canceled item shows 0. Otherwise the value is 100 × current ÷ size: 30 of 120 gives
        // 25, formatted by "#.#" as "25 %", and 1 of 3 gives 33.333…, shown as "33.3 %".
        float percentCompleted = item.wasCanceled() ? 0.0f : (100 * (item.getCurrentSize() / item.getSize()));

        DecimalFormat df = new DecimalFormat("#.#");

        String percentageRes = df.format(percentCompleted) + " %";
        holder.sizePrimary.setText(percentageRes);

        // The total size is truncated to a whole long before it is formatted and shown in
        // parentheses.
        String downloadedSize = AudioProductUtil.getInstance().getDownloadedSize((long) item.getSize());
        holder.sizeSecondary.setText("(" + downloadedSize + ")");

        // Both size labels are made visible again because holders are recycled. The total is then
        // hidden while a download is running and not canceled.
        holder.sizePrimary.setVisibility(View.VISIBLE);
        holder.sizeSecondary.setVisibility(View.VISIBLE);

        if (item.isDownloading() && !item.wasCanceled()) {
            holder.sizeSecondary.setVisibility(View.GONE);
            holder.sizePrimary.setVisibility(View.VISIBLE);
        }


        // Starts the download and sets the flags at once so the row redraws with cancel showing.
        // notifyItemChanged uses the item's own index, so that index must match the item's
        // position in the list for the right row to redraw.
        holder.downloadButton.setOnClickListener(view -> {
            AudioBook audioBook = AudioUtil.GetAudioBook(item.getProduct());
            DownloadProductUtils.downloadBook(view.getContext(), item.getProduct(), audioBook.isBible(), item.getBook(), item.getIndex());
            item.setDownloading(true);
            item.setCanceled(false);
            notifyItemChanged(item.getIndex());
        });

        // Stops the download and marks the item canceled, so the row shows 0 % and offers download
        // again.
        holder.cancelButton.setOnClickListener(view -> {

            AudioBook audioBook = AudioUtil.GetAudioBook(item.getProduct());
            DownloadProductUtils.cancelDownloadBook(view.getContext(), item.getProduct(), audioBook.isBible(), item.getBook(), item.getIndex());
            item.setDownloading(false);
            item.setCanceled(true);
            notifyItemChanged(item.getIndex());


        });

        // Deletes the file and resets the item to its empty state, with size 0, not downloading
        // and not finished. It then posts LibraryReloadEvent so library views refresh.
        holder.removeButton.setOnClickListener(view -> {
            AudioBook audioBook = AudioUtil.GetAudioBook(item.getProduct());
            DownloadProductUtils.removeBook(view.getContext(), item.getProduct(), audioBook.isBible(), item.getBook(), item.getIndex());
            item.setDownloading(false);
            item.setCanceled(true);
            item.setDownloaded(false);
            item.setCurrentSize(0.0f);
            notifyItemChanged(item.getIndex());

            EventBusLibrary.getDefault().post(new LibraryReloadEvent());
        });



    }







    @Override
    public int getItemCount() {
        return mDataset == null ? 0 : mDataset.size();
    }


    /**
     * Replaces the whole list and redraws every row.
     */
    public void swapList(List<DownloadItem> data) {
        mDataset = data;
        notifyDataSetChanged();

    }

    /**
     * Does not notify the adapter, so rows change only when they are next bound. The caller must
     * trigger a refresh, such as notifyDataSetChanged.
     */
    public void setIsEditing(boolean editing) {
        isEditing = editing;

    }
}
