package com.melvovio.bible.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter over a list of items: each row is inflated from one layout and filled by
 * bindView. The list is replaced whole with swapArray; a null list counts as empty.
 */
public abstract class BetterArrayAdapter<T> extends BaseAdapter {

    /**
     * Told when two elements have changed places (swapElements).
     */
    public interface ElementSwapListener {
        void onElementsSwapped(int indexOne, int indexTwo);
    }

    protected Context mContext;
    protected final int mResource;
    private List<T> mObjects;
    private ElementSwapListener mSwapListener;

    public BetterArrayAdapter(Context context, int resource) {
        this(context, resource, null);
    }

    public BetterArrayAdapter(Context context, int resource, List<T> objects) {
        mContext = context;
        mResource = resource;
        mObjects = objects != null ? objects : new ArrayList<T>();
    }

    /**
     * Fills a row view for the item at position.
     */
    public abstract void bindView(View view, Context context, int position);

    public void swapArray(List<T> array) {
        mObjects = array != null ? array : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void add(T object) {
        mObjects.add(object);
        notifyDataSetChanged();
    }

    public void remove(T object) {
        if (mObjects.remove(object)) {
            notifyDataSetChanged();
        }
    }

    public void setOnSwapListener(ElementSwapListener listener) {
        mSwapListener = listener;
    }

    /**
     * Exchanges two elements and tells the swap listener.
     */
    public void swapElements(int indexOne, int indexTwo) {
        Collections.swap(mObjects, indexOne, indexTwo);
        notifyDataSetChanged();
        if (mSwapListener != null) {
            mSwapListener.onElementsSwapped(indexOne, indexTwo);
        }
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        bindView(view, mContext, position);
        return view;
    }
}
