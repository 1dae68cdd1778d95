package quabevio.melvovio.sectionedLists;

import android.view.View;
import android.view.ViewGroup;

/**
 * Data of a list in sections; SectionedListToListAdapter flattens it, adding a header row for
 * each section with a title.
 */
@Deprecated
public interface SectionedListAdapter {
    int getSectionCount();
    int getRowCount(int section);
    String getSectionTitle(int section);
    int getViewTypeCount();
    Object getItem(int section, int row);
    int getItemViewType(int section, int row);
    View getView(int section, int row, View convertView, ViewGroup parent);
}
