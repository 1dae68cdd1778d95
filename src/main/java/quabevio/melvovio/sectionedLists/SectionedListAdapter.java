package quabevio.melvovio.sectionedLists;

import android.view.View;
import android.view.ViewGroup;

/**
 * List data in sections: each section has an optional title (null for none) and its rows.
 * SectionedListToListAdapter flattens it into one list.
 */
@Deprecated
public interface SectionedListAdapter {
    int getSectionCount();

    int getRowCount(int section);

    String getSectionTitle(int section);

    int getViewTypeCount();

    int getItemViewType(int section, int row);

    Object getItem(int section, int row);

    View getView(int section, int row, View convertView, ViewGroup parent);
}
