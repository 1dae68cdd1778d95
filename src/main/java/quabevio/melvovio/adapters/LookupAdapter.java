package quabevio.melvovio.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.tasks.EntityTask;

import core.otRelatedContent.entity.RCEntity;

import java.util.List;

/**
 * Shows related-content entities. A null entry is a placeholder; it is handed to EntityTask
 * together with the current query.
 */
public class LookupAdapter extends RecyclerView.Adapter<LookupAdapter.EntityHolder>{

    public static class EntityClickedEvent {
        private RCEntity entity;

        public EntityClickedEvent(RCEntity entity) {
            this.entity = entity;
        }

        public RCEntity getEntity() {
            return entity;
        }
    }


    public static class EntityHolder extends RecyclerView.ViewHolder {
        View view;
        TextView text1, text2;

        public EntityHolder(View v){
            super(v);
            view = v;
            text1 = v.findViewById(R.id.first_line);
            text2 = v.findViewById(R.id.second_line);
        }
    }

    private List<RCEntity> mDataset;
    private String mQuery = "";

    public LookupAdapter(List<RCEntity> list){
        mDataset = list;
    }

    @Override
    public EntityHolder onCreateViewHolder(ViewGroup parent, int viewType){
        //viewType allows for multiple view types, default 0
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lookup_list_item, parent, false);
        return new EntityHolder(v);
    }

    /*
        Load the entity if not already loaded and bind the data to the view holder
     */
    @Override
    public void onBindViewHolder(EntityHolder holder, int position){
        RCEntity rcEntity = mDataset.get(position);
        // Null entries go to EntityTask on the shared thread pool, with the holder and position.
        // Loaded entries are bound at once.
        if(rcEntity == null){
            new EntityTask(holder, mQuery, position).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            bindViewData(holder, position);
        }
    }

    @Override
    public int getItemCount(){
        return mDataset.size();
    }

    /*
        Single view type only.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /*
        Use the data at position to bind to the view holder
     */
    public void bindViewData(EntityHolder holder, int position){
        // Reads the dataset again, so a still-null entry leaves the holder as it is.
        RCEntity entity = mDataset.get(position);
        if(entity == null)
            return;
        String title = entity.GetTitle();
        String second = entity.GetSubtitle();
        holder.text1.setText(title);
        holder.text2.setText(second);
        // The listener is replaced on every bind, so a recycled holder posts its current entity.
        holder.view.setOnClickListener(v->{
            UXEventBus.getDefault().post(new EntityClickedEvent(entity));
        });

    }

    /*
        Update the data at position of the dataset
     */
    public void setItem(int position, RCEntity item){
        // Does not notify; the caller must refresh the row.
        mDataset.set(position, item);
    }

    /*
        Set the data set to be used by the adapter (don't notify)
     */
    public void setData(List<RCEntity> data){
        mDataset = data;
    }

    /*
        Set the query to be used for null entities
     */
    public void setQuery(String query){
        // Affects only binds that happen after this call.
        mQuery = query;
    }

}
