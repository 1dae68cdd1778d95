/*
 * List fragment that shows a SectionedListAdapter as one flat list by wrapping it in
 * SectionedListToListAdapter, and turns flat click positions back into a section and a row.
 * Subclasses supply data through setSectionedListAdapter and override the five-argument
 * onListItemClick, which does nothing by default; clicks on section headers are not forwarded.
 */
package quabevio.melvovio.sectionedLists;

import android.view.View;
import android.widget.ListView;

import quabevio.melvovio.fragments.OTListFragment;

@Deprecated
public abstract class SectionedListFragment extends OTListFragment
{
    protected SectionedListAdapter mSectionedData;
    public SectionedListToListAdapter mAdapter;

    public SectionedListFragment()
    {
        super();
        mAdapter = null;
    }

    @Deprecated
    public void setSectionedListAdapter(SectionedListAdapter aAdapter)
    {
        // A null adapter leaves mAdapter unchanged, so the previous wrapper, or null, is passed to
        // setListAdapter.
        mSectionedData = aAdapter;
        if (mSectionedData != null)
            mAdapter = new SectionedListToListAdapter(getActivity(), mSectionedData);
        super.setListAdapter(mAdapter);
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// A count of 0 is treated as one section at index 0. Example: titled sections of 2 and 3
    	// rows; position 4 is not below 3, so 3 is subtracted from it, and the remaining 1 becomes
    	// row 0 of section 1.
    	int sectionsCount = mSectionedData.getSectionCount();
    	if (sectionsCount == 0) sectionsCount++;
        for (int i = 0; i < sectionsCount; i++) {
            int rows = mSectionedData.getRowCount(i);
            int headerCount = ((mSectionedData.getSectionTitle(i) != null) ? 1 : 0);
            // A click on a header ends the loop without a callback.
            if ((position == 0) && (headerCount == 1)) {
                break;
            } else if (position < (headerCount + rows)) {
                onListItemClick(l, v, i, position - headerCount, id);
                return;
            }
            position -= (headerCount +rows);
        }
    }

    @Deprecated
    protected void onListItemClick(ListView l, View v, int section, int position, long id) {

    }

}
