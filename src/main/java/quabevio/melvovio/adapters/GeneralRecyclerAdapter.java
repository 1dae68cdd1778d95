package quabevio.melvovio.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Delegates view creation, binding and view types to a GeneralRecyclerInterface. Only getItemCount
 * and getItem read the dataset.
 */
public class GeneralRecyclerAdapter<T, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {

    private List<T> mDataset;

    private GeneralRecyclerInterface mInterface;

    // Provide initializing interface and dataset.
    public GeneralRecyclerAdapter(List<T> myDataset, GeneralRecyclerInterface inte) {
        mDataset = myDataset;
        mInterface = inte;
    }

    @Override
    public S onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Unchecked cast: the interface must return a holder of type S, or using it as S fails
        // later.
        return (S)mInterface.createViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(S viewHolder, int position) {
        mInterface.bindView(viewHolder, position);
    }

    /*
    * Sets the dataset of this adapter
    * */
    public void setDataset(List<T> dataset){
        // Does not notify the adapter; the caller must refresh the view.
        this.mDataset = dataset;
    }

    /**
     * For use in views with multiple view item types
     */
    @Override
    public int getItemViewType(int position) {
        return mInterface.getItemViewType(position);
    }

    // Return the size of your dataset.
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public T getItem(int position) {
        return mDataset.get(position);
    }

}
