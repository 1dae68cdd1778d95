/*
 * Generic form of the sectioned adapter: section keys of type S also serve as header items, and
 * each child is a BetterArrayAdapter of T. The header adapter comes from the caller and must
 * render S values at the section's index. As in the untyped version, each positional method walks
 * the sections in map order and subtracts each span of child count plus one. A shared observer
 * relays child changes, and a section-index tag limits view recycling.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import quabevio.melvovio.R;

import com.google.common.collect.Maps;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.Map;

public class TypedSeparatedListAdapter<T, S> extends BaseAdapter {

    private static final String TAG = "TypedSeparatedListAdapter";

    public static final int TYPE_SECTION_HEADER = -1;

    /**
     * Keys are kept in insertion order; that order sets both the row layout and the header
     * indexes.
     */
    public final Map<S, BetterArrayAdapter<T>> sections;
    public final BetterArrayAdapter<S> headers;
    private final DataSetObserver mObserver;
    private Context mContext;

    public TypedSeparatedListAdapter(Context context, BetterArrayAdapter<S> adapter ) {
        mContext = context;
        this.sections = Maps.newLinkedHashMap();
        // The caller's adapter is used directly, and addSection appends to it, so it should start
        // empty for header indexes to line up.
        this.headers = adapter;
        this.mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
    }

    public void addSection(S section, BetterArrayAdapter<T> adapter) {
        // The header is added before the map entry, so header index N and the Nth map key stay
        // paired.
        this.headers.add(section);
        this.sections.put(section, adapter);
        adapter.registerDataSetObserver(mObserver);
    }

    @Override
    public Object getItem(int position) {
        for (S section : this.sections.keySet()) {
            BetterArrayAdapter<T> adapter = sections.get(section);
            // The section spans its items plus one header. For example, two sections of 2 and 3
            // items give positions 0 to 2 and 3 to 6, and position 4 resolves to item 0 of the
            // second section.
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return section;
            }
            if (position < size) {
                // adjust for header
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (BetterArrayAdapter<T> adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (BetterArrayAdapter<T> adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // The offset starts at 1 and grows by each earlier section's type count, so types from
        // different sections never collide.
        int type = 1;
        for (S section : this.sections.keySet()) {
            BetterArrayAdapter<T> adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // -1 is Android's ignored view type, so header rows skip recycling.
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                // adjust for header
                return type + adapter.getItemViewType(position - 1);
            }

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // An out-of-range position returns -1 as well, which isEnabled treats as a header.
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (S section : this.sections.keySet()) {
            BetterArrayAdapter<T> adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // A null convertView makes the caller's adapter build a new header each time.
                View view = headers.getView(sectionnum, null, parent);
                view.setTag(R.id.sectionType, -1);
                logd(TAG, "header view");
                return view;
            }

            if (position < size) {

                // got a view from recycler. check its sectionType.
                if (convertView != null) {
                    // The index comes from the tag set on this view when a previous call returned
                    // it.
                    int type = (int) convertView.getTag(R.id.sectionType);
                    // check its view type only when it exists
                    if (type != sectionnum) {
                        logd(TAG, "discarded recycled view " + sectionnum + " is not " + type);
                        convertView = null;
                    } else {
                        logd(TAG, "recycled a view in section " + sectionnum);
                    }
                } else {
                    logd(TAG, "no view given to recycle");
                }

                // adjust for header
                View view = adapter.getView(position - 1, convertView, parent);
                // The section index is stored for the check on the next recycle.
                view.setTag(R.id.sectionType, sectionnum);
                return view;
            }

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    /**
     * The body is empty, so every logging call above is a no-op.
     */
    private static void logd(String tag, String msg) {
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the row ID.
        return position;
    }
}
