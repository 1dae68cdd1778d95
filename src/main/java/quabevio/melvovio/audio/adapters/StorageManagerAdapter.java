/*
 * Feeds a RecyclerView with storage entries, one row per StorageViewItem, each inflated from
 * storage_view_item. A row shows a color swatch and a name, plus a formatted size only when the
 * adapter was built for the library type. Data arrives through swapList, which replaces the whole
 * list and redraws every row.
 */
package quabevio.melvovio.audio.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.audio.data.StorageViewItem;
import quabevio.melvovio.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class StorageManagerAdapter extends RecyclerView.Adapter<StorageManagerAdapter.ViewHolder> {

    private List<StorageViewItem> mItems;
    /**
     * Fixed at construction; when false, sizeView is never written, so it keeps its layout text.
     */
    private final boolean isLibraryType;

    public StorageManagerAdapter(final boolean isLibraryType) {
        this.isLibraryType = isLibraryType;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_view_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        StorageViewItem item = mItems.get(position);
        holder.imageView.setBackgroundColor(item.getColor());
        holder.textView.setText(item.getName());

        if (isLibraryType){
            String sizeText = StorageUtils.formatSize(item.getSize());
            holder.sizeView.setText(sizeText);
        }
    }

    @Override
    public int getItemCount() {
        // Covers the time before the first swapList call, when mItems is still null.
        return (null == mItems) ? 0 : mItems.size();
    }

    public void swapList(List<StorageViewItem> list) {

        // A null list becomes an empty one, so binding and counting need no null checks.
        mItems = (null == list) ? new ArrayList<>() : list;

        notifyDataSetChanged();
    }

    /**
     * Looks up the three child views once per inflated row, so binding skips repeated searches.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public TextView sizeView;

        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image_view);
            textView = (TextView) view.findViewById(R.id.text_view);
            sizeView = (TextView) view.findViewById(R.id.size_view);
        }
    }
}
