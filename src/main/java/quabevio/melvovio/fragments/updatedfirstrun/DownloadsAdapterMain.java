/*
 * Feeds a RecyclerView from a list of DownloadItem objects and gives every position the same row
 * layout, which has a cover image, a title and a progress bar. The adapter keeps a reference to
 * the caller's list, not a copy. getItems exposes that list, and swapArray replaces it and tells
 * the view to rebind every row.
 */
package quabevio.melvovio.fragments.updatedfirstrun;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;

import java.util.List;

public class DownloadsAdapterMain extends RecyclerView.Adapter<DownloadsAdapterMain.ViewHolder> {
    public static final int TYPE_DOWNLOAD = -2;

    private List<DownloadItem> mDataset;

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView mImageView;
        public ProgressBar mProgress;
        public TextView mTitleView;

        public ViewHolder(View v) {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.image_view);
            mProgress = v.findViewById(niv.quabevio.melvovio.R.id.progress);
            mTitleView = v.findViewById(niv.quabevio.melvovio.R.id.title_view);
        }

    }

    public DownloadsAdapterMain(List<DownloadItem> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.first_run_download_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every field is set on each bind, so a recycled holder never keeps a previous row's
        // title, cover or progress.
        DownloadItem i = mDataset.get(position);

        holder.mTitleView.setText(i.title);
        holder.mImageView.setBackgroundDrawable(i.cover);
        holder.mProgress.setProgress(i.progress);
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Returns the live list, so any change made through it reaches the screen only after a notify
     * call such as the one in swapArray.
     */
    public List<DownloadItem> getItems() {
        return mDataset;
    }

    public void swapArray(List<DownloadItem> data) {
        mDataset = data;
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {

        // There is a single view type, so onCreateViewHolder can ignore viewType.
        return TYPE_DOWNLOAD;
    }
}
