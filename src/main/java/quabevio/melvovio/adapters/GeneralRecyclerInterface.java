package quabevio.melvovio.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a GeneralRecyclerAdapter delegates to: building, binding and typing the rows.
 */
public interface GeneralRecyclerInterface<S extends RecyclerView.ViewHolder> {
    S createViewHolder(ViewGroup parent, int viewType);

    void bindView(S holder, int position);

    int getItemViewType(int position);
}
