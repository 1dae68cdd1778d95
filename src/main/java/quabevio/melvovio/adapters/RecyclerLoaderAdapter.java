/*
 * A RecyclerView adapter base that loads groups in the background and shows them as one flat list,
 * each non-empty group as an optional header row followed by its items. onBindViewHolder, getItem,
 * getItemViewType and getItemCount all walk _groups the same way: skip empty groups, count a
 * header when getShowHeader is true, and subtract each group's length until the position falls
 * inside a group. The AsyncNodeLoader holds the adapter weakly, reports the start of loading, and
 * passes a CancelToken to loadAsync. onLoadFinished replaces _groups and reports the end. Item
 * clicks find their item through getItem and go to the abstract onItemClicked.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.CancelToken;

public abstract class RecyclerLoaderAdapter<TItem, TView extends View> extends RecyclerView.Adapter implements LoaderManager.LoaderCallbacks<Iterable<OTGroupWrapper<TItem>>> {
        /**
         * This class calls only onLoading, with true when the loader starts and false after a load
         * finishes; item clicks go to the abstract onItemClicked instead.
         */
        public interface AdapterHandler<TItem> {
            void onItemClicked(TItem item, int position);
            void onLoading(boolean isLoading);
        }

        protected RecyclerLoaderAdapter(Context context, AdapterHandler<TItem> adapterHandler) {
        _context = context;
        _adapterHandler = adapterHandler;
    }

    protected RecyclerLoaderAdapter(Context context) {
        this(context, null);
    }

    public abstract TView createItemView();
    public abstract void bindItemView(TView view, TItem item);
    public abstract void onItemClicked(TItem item, int position);

        /**
         * HEADER and ITEM are the only view types; onCreateViewHolder treats every type other than
         * HEADER as an item.
         */
        public static final int HEADER = 0;
    public static final int ITEM = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            case HEADER:
                return new HeaderViewHolder(parent);
            default:
                return new ViewHolder<>(createItemView());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding walks the groups, counting each as an optional header row plus Length() items.
        for(OTGroupWrapper<TItem> group : _groups) {
            int len = group.Length();
            if(len == 0)
                continue;
            int header = group.getShowHeader() ? 1 : 0;
            int length = header+len;

            // Earlier groups have already been subtracted, so position is relative to this group.
            // With A (header, 2 items) and B (no header, 3 items), 0 is A's header, 1 and 2 are
            // A's items, and 3 becomes B's item 3 - 3 = 0.
            if(header == 1 && position == 0)
            {
                ((HeaderViewHolder)holder).getTextView().setText(group.GetTitle());
                break;
            }

            else if(position < length)
            {
                TItem item = group.GetAt(position-header);
                RecyclerView.ViewHolder vh = holder;
                ViewHolder<TView> vhc = (ViewHolder<TView>)vh;
                TView itemView = vhc.getItemView();
                bindItemView(itemView, item);
                break;
            }

            // Moves past this group, its header included, before trying the next group.
            position -= length;
        }
    }

    protected final List<OTGroupWrapper<TItem>> _groups = new ArrayList<>();
    public final Object getItem(int position) {
        for(OTGroupWrapper<TItem> group : _groups)
        {
            int len = group.Length();
            int length = len;


            if(length == 0)
                continue;

            if(group.getShowHeader()){
                length++;

                if(position == 0){
                    // The header position returns the group wrapper itself, not a TItem, so
                    // callers must check the type at header rows.
                    return group;
                }else if (position < length){
                    position--;
                    return group.GetAt(position);
                }
            }else{
                if (position < length){
                    return group.GetAt(position);
                }
            }

            position -= length;
        }

        // Positions past the last group give null.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        for(OTGroupWrapper<TItem> group : _groups)
        {
            int count = group.Length();
            int length = count;

            if(length == 0){
                continue;
            }

            if(group.getShowHeader()){
                length++;

                if(position == 0){
                    return HEADER;
                }
            }

            // A position inside this group's items is an ITEM; positions past every group also
            // fall through to ITEM.
            if(position < length){
                break;
            }

            position -= length;
        }

        return ITEM;
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for(OTGroupWrapper<TItem> group : _groups){
            int len = group.Length();
            if(len == 0)
                continue;

            if(group.getShowHeader())
                len++;
            // The count includes one header row for each non-empty group that shows a header.
            count += len;
        }

        return count;
    }

    @Override
    public final Loader<Iterable<OTGroupWrapper<TItem>>> onCreateLoader(int id, Bundle args) {
        return new AsyncNodeLoader<>(_context, this);
    }

    @Override
    public final void onLoadFinished(Loader<Iterable<OTGroupWrapper<TItem>>> loader, Iterable<OTGroupWrapper<TItem>> data) {
        synchronized (_groups){
            _groups.clear();

            // Groups are stored as delivered, empty ones included; every position walk skips the
            // empty ones.
            for(OTGroupWrapper<TItem> group : data){
                _groups.add(group);
            }

            notifyDataSetChanged();
        }

        if(_adapterHandler != null)
            _adapterHandler.onLoading(false);
    }

    @Override
    public final void onLoaderReset(Loader<Iterable<OTGroupWrapper<TItem>>> loader) {
        synchronized (_groups){
            _groups.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Called on the loader thread; if a newer load cancels the token before this returns, the
     * result is thrown away.
     */
    public abstract Iterable<OTGroupWrapper<TItem>> loadAsync(CancelToken cancelToken);

    public final Context _context;

    public class ViewHolder<TView extends View> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(TView view)
        {
            super(view);
            view.setOnClickListener(this);
        }

        public final TView getItemView() {
            return (TView) itemView;
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION)
                return;

            // The unchecked cast is reached only for item rows, because header holders register no
            // click listener.
            TItem item = (TItem)getItem(position);
            onItemClicked(item, position);
        }
    }

    public abstract class ItemViewHolder<TItem, TView extends View> extends ViewHolder<TView> {
        protected ItemViewHolder(LayoutInflater inflater, int view, ViewGroup viewGroup) {
            // The given layout is inflated with attachToRoot false, so the RecyclerView can attach
            // the view itself.
            super((TView) inflater.inflate(view, viewGroup, false));
        }

        public abstract void bindItem(TItem item, int viewType);
    }

    public final AdapterHandler<TItem> _adapterHandler;
    static class AsyncNodeLoader<T> extends AsyncTaskLoader<Iterable<OTGroupWrapper<T>>>
    {
        public AsyncNodeLoader(Context context, RecyclerLoaderAdapter<T, ?> parent) {
            super(context);
            _parent = new WeakReference<>(parent);
        }
        private WeakReference<RecyclerLoaderAdapter<T, ?>> _parent;

        @Override
        public void onStartLoading() {
            RecyclerLoaderAdapter<T, ?> parent = _parent.get();
            AdapterHandler<T> adapterHandler = parent == null ? null : parent._adapterHandler;
            if(adapterHandler != null)
                adapterHandler.onLoading(true);

            forceLoad();
        }

        private CancelToken _token;
        @Override
        public Iterable<OTGroupWrapper<T>> loadInBackground() {
            // Each load makes a fresh token and cancels the previous one, so an older overlapping
            // load returns an empty list when it finishes.
            CancelToken token = new CancelToken();
            CancelToken oldToken = _token;
            if(oldToken != null)
                oldToken.cancel();
            _token = token;

            RecyclerLoaderAdapter<T, ?> parent = _parent.get();
            Iterable<OTGroupWrapper<T>> output = parent != null ? parent.loadAsync(token) : null;
            // A missing adapter, a null result and a cancelled token all give an empty list.
            return output == null || token.cancelled.get() ? new ArrayList<OTGroupWrapper<T>>() : output;
        }


    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(ViewGroup parent) {
            // Inflates with the adapter's _context instead of the parent's context, using
            // attachToRoot false.
            super(LayoutInflater.from(_context).inflate(R.layout.list_header, parent, false));
        }

        public TextView getTextView(){
            return itemView.findViewById(R.id.list_header_title);
        }

        public View getDivider() {
            return itemView.findViewById(R.id.divider);
        }
    }
}
