/*
 * Merges several child adapters into one flat list in which each section is a header row followed
 * by that section's child rows. Every positional method walks the sections in insertion order and
 * subtracts each section's span (child count plus one header) until the position falls inside a
 * section. A single observer forwards changes from any child adapter, so the whole list refreshes.
 * View types and view tags are offset per section, so recycling never mixes rows from different
 * children.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.google.common.collect.Maps;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.Map;

/**
 * List adapter that groups several adapters under section headers. Each row view is
 * tagged with its section so that recycled views are only reused within the same section.
 */
public class SeparatedListAdapter extends BaseAdapter {

    private static final String TAG = "SeparatedListAdapter";

    public static final int TYPE_SECTION_HEADER = -1;

    /**
     * Insertion order of this map is the section order that every positional walk follows.
     */
    public final Map<String, Adapter> sections;
    public final BetterArrayAdapter<String> headers;
    private final DataSetObserver mObserver;

    public SeparatedListAdapter(Context context) {
        this.sections = Maps.newLinkedHashMap();
        // Holds one title per section, appended in step with the map, so header position N renders
        // the title of section N.
        this.headers = new BetterArrayAdapter<String>(context, R.layout.list_header) {
            @Override
            public void bindView(View view, Context context, int position) {
                TextView tv = (TextView) view.findViewById(R.id.list_header_title);
                tv.setText(getItem(position));
            }
        };
        // Shared by all child adapters; a change in any child re-notifies this adapter's own
        // observers.
        this.mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
    }

    public void addSection(String section, Adapter adapter) {
        this.headers.add(section);
        this.sections.put(section, adapter);
        // Registering here means later changes to the child refresh the merged list without extra
        // calls.
        adapter.registerDataSetObserver(mObserver);
    }

    @Override
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            // The span counts the header row. For example, if the first section has 3 items it
            // covers positions 0 to 3, so position 5 becomes 1 after subtracting 4 and maps to the
            // first child row of the next section.
            int size = adapter.getCount() + 1;

            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        // Reached only when the position is past the last section.
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types start at 1 and advance by each earlier section's type count. If section A
        // has 2 types, A uses 1 and 2 and section B starts at 3. The largest value stays below
        // getViewTypeCount().
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // Android treats -1 as the ignored view type, so header views are not handed back for
            // recycling.
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return areAllItemsSelectable();
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions past the end also yield -1, so they count as disabled too.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                // Headers are always built fresh. Their tag of -1 never equals a section index, so
                // a header view passed back is discarded by the check below.
                View view = headers.getView(sectionnum, null, parent);
                view.setTag(R.id.sectionType, -1);
                logd(TAG, "header view");
                return view;
            }

            if (position < size) {
                // got a view from recycler. check its sectionType.
                if (convertView != null) {
                    // Reads the section index stored when this view was last returned.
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

                View view = adapter.getView(position - 1, convertView, parent);
                // The tag records which section built this view, for the recycling check on a
                // later call.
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
     * The body is empty, so the debug messages above produce no output.
     */
    private static void logd(String tag, String msg) {
    }

    @Override
    public long getItemId(int position) {
        // The ID is the flat position, so it changes whenever rows are inserted before it.
        return position;
    }
}
