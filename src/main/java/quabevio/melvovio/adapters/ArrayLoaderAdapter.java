/*
 * A RecyclerView adapter base that fills one flat item list from a background Loader and shows
 * each item through a view factory and a binder supplied by subclasses. The LoaderManager calls
 * onCreateLoader, which builds an AsyncNodeLoader that holds the adapter only weakly. That loader
 * reports the start of loading to the LoadingCallback and runs the subclass's loadAsync on a
 * worker thread. onLoadFinished then replaces the shared _items list, notifies the view and
 * reports the end of loading. Clicks pass the item at the holder's current position to the
 * ItemClickHandler. setCanReorder optionally adds drag-to-reorder, which swaps entries of _items
 * in place.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ArrayLoaderAdapter<TItem, TView extends View> extends RecyclerView.Adapter implements LoaderManager.LoaderCallbacks<Iterable<TItem>> {



    protected ArrayLoaderAdapter(Context context, LoadingCallback adapterHandler, ItemClickHandler<TItem> itemClickHandler)
    {
        _context = context;
        _adapterHandler = adapterHandler;
        // A null click handler is replaced by a no-op one, so ViewHolder.onClick can call it
        // without a null check; the loading callback may stay null and is checked at each use
        // instead.
        _itemClickHandler = itemClickHandler == null ? new ItemClickHandler<TItem>() {
            @Override
            public void onItemClicked(TItem item) {
            }
        } : itemClickHandler;
    }

    protected ArrayLoaderAdapter(Context context)
    {
        this(context, null, null);
    }

    protected ArrayLoaderAdapter(Context context, LoadingCallback loadingCallback) {
        this(context, loadingCallback, null);
    }

    protected ArrayLoaderAdapter(Context context, ItemClickHandler<TItem> itemClickHandler) {
        this(context, null, itemClickHandler);
    }

    public abstract TView createItemView();
    public abstract void bindItemView(TView view, TItem item);

    @Override
    public final int getItemCount() {
        // The count comes straight from _items, so it is zero until a load has finished and again
        // after onLoaderReset.
        return _items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row gets the view returned by createItemView, wrapped in a
        // holder that registers itself as the view's click listener.
        return new ViewHolder<>(createItemView());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TItem item = _items.get(position);
        // The cast is unchecked and relies on every holder having been built by onCreateViewHolder
        // around a TView from createItemView.
        bindItemView((TView) ((ViewHolder<TView>) holder).itemView, item);
    }

    @Override
    public Loader<Iterable<TItem>> onCreateLoader(int id, Bundle args) {
        // id and args are ignored; the loader keeps only a weak reference, so a loader that
        // outlives the adapter does not keep it alive.
        return new AsyncNodeLoader<>(_context, this);
    }

    @Override
    public void onLoadFinished(Loader<Iterable<TItem>> loader, Iterable<TItem> data) {
        synchronized (_items) {
            _items.clear();
            // The Iterable is copied into a list before adding, so any Iterable from the loader
            // works; the old contents are discarded, not merged.
            _items.addAll(Lists.newArrayList(data));
            notifyDataSetChanged();
        }

        // The end of loading is reported only after the list has been swapped and the view
        // notified.
        if(_adapterHandler != null)
            _adapterHandler.onLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<Iterable<TItem>> loader) {
        synchronized (_items){
            _items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Runs on the loader's background thread; the loader turns a null result into an empty list.
     */
    public abstract Iterable<TItem> loadAsync();

    protected final Context _context;

    class ViewHolder<TView extends View> extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ViewHolder(TView view)
        {
            super(view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if(position == RecyclerView.NO_POSITION)
                return;

            // The lookup uses the current adapter position, so after a reorder the click reaches
            // the item now shown in that row.
            TItem item = _items.get(position);
            _itemClickHandler.onItemClicked(item);
        }
    }

    protected final ItemClickHandler<TItem> _itemClickHandler;
    protected final LoadingCallback _adapterHandler;
    /**
     * Shared by the loader callbacks, click handling and reordering; only the loader callbacks
     * lock on it, while binding, clicks and moves read or change it without locking.
     */
    public final List<TItem> _items = new ArrayList<>();



    public final void setCanReorder(RecyclerView recyclerView) {
        // Only up and down drags are enabled and the swipe flags are 0, which is why onSwiped is
        // empty.
        ItemTouchHelper.SimpleCallback callback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0)
        {
            @Override
            public boolean onMove(@NonNull RecyclerView rv, @NonNull RecyclerView.ViewHolder src, @NonNull RecyclerView.ViewHolder target) {
                int from = src.getAdapterPosition();
                int to = target.getAdapterPosition();

                // The dragged item moves by adjacent swaps: from 2 to 5 swaps (2,3), (3,4), (4,5),
                // leaving the item at 5 and shifting old items 3 to 5 up by one, which matches
                // notifyItemMoved(2, 5).
                final int delta = from < to ? 1 : -1;
                for(int i = from; i != to; i += delta)
                {
                    Collections.swap(_items, i, i + delta);
                }

                notifyItemMoved(from, to);

                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder src, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The grey highlight is set for any non-idle state; clearView resets the
                // background to 0 when the gesture ends.
                if(actionState != ItemTouchHelper.ACTION_STATE_IDLE)
                {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(0);
                // onMoveComplete runs from clearView, once per finished gesture rather than once
                // per onMove step, so a subclass can save the final order there.
                onMoveComplete();
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Does nothing by default; override it to react to a finished drag.
     */
    public void onMoveComplete() {

    }

    static class AsyncNodeLoader<T> extends AsyncTaskLoader<Iterable<T>> {
        public AsyncNodeLoader(Context context, ArrayLoaderAdapter<T, ?> parent) {
            super(context);
            _parent = new WeakReference<>(parent);
        }
        private WeakReference<ArrayLoaderAdapter<T, ?>> _parent;

        @Override
        public void onStartLoading() {
            ArrayLoaderAdapter<T, ?> parent = _parent.get();
            LoadingCallback adapterHandler = parent == null ? null : parent._adapterHandler;
            if(adapterHandler != null)
                adapterHandler.onLoading(true);

            // forceLoad runs on every start and no earlier result is reused, so each start reloads
            // from loadAsync.
            forceLoad();
        }

        @Override
        public Iterable<T> loadInBackground() {
            ArrayLoaderAdapter<T, ?> parent = _parent.get();
            if(parent == null)
                return new ArrayList<>();

            Iterable<T> output = parent.loadAsync();
            return output != null ? output : new ArrayList<T>();
        }


    }

}
