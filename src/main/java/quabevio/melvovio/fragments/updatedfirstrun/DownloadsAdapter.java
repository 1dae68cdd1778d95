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

/**
 * Shows a single header row above the downloads. Position 0 is always the header and every later
 * position is a download item.
 */
public class DownloadsAdapter extends RecyclerView.Adapter<DownloadsAdapter.ViewHolder>
{
    public static final int TYPE_HEADER = -1;
    public static final int TYPE_DOWNLOAD = -2;

    private java.util.List<DownloadItem> mDataset;


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView mImageView;
        public ProgressBar mProgress;
        public TextView mTitleView;

        public ViewHolder(View v)
        {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.image_view);
            mProgress = v.findViewById(niv.quabevio.melvovio.R.id.progress);
            mTitleView = v.findViewById(niv.quabevio.melvovio.R.id.title_view);
        }

    }

    public DownloadsAdapter(java.util.List<DownloadItem> myDataset)
    {
        mDataset = myDataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        View v;
        // Header rows get their own layout, and every other view type gets the download item
        // layout.
        if (viewType == TYPE_HEADER)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_header, parent, false);
        }
        else
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.first_run_download_item, parent, false);
        }

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        DownloadItem i = mDataset.get(position);

        // Position 0 is the header row, so its item is never bound into the views.
        if (position > 0)
        {
            holder.mTitleView.setText(i.title);
            holder.mImageView.setBackgroundDrawable(i.cover);
            holder.mProgress.setProgress(i.progress);
        }
    }


    @Override
    public int getItemCount()
    {
        return mDataset.size();
    }

    /**
     * Puts a placeholder item at index 0 of the caller's list so that list positions match the
     * header at 0. The list must allow add, and passing the same list twice adds a second
     * placeholder.
     */
    public void swapArray(java.util.List<DownloadItem> data)
    {
        mDataset = data;
        mDataset.add(0, new DownloadItem(-1, null, null));
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
            return TYPE_HEADER;
        else
            return TYPE_DOWNLOAD;
    }
}
