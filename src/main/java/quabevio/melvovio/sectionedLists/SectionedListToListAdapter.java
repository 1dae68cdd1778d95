/*
 * Flattens a SectionedListAdapter into a ListView adapter. Each section with a title contributes a
 * header position followed by its rows. Every lookup walks the sections, subtracting header plus
 * row count, until the position falls inside one. getItem, getItemViewType and getView resolve a
 * flat position to a title, header or row, and the section helpers convert between flat positions
 * and section/row pairs. Headers use view type 0 and row types are shifted up by one, which lets
 * isEnabled reject headers. A section count of 0 is treated as a single section at index 0.
 */
package quabevio.melvovio.sectionedLists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import quabevio.melvovio.R;

@Deprecated
public class SectionedListToListAdapter extends BaseAdapter implements ListAdapter {
	public static final int TYPE_SECTION_HEADER = 0;	  
	  
	public final Context mContext;
	public final SectionedListAdapter sectionedData;
	  
	
	@Deprecated
	public SectionedListToListAdapter(Context context, SectionedListAdapter sectionedData) {
		  this.mContext = context;
		  this.sectionedData = sectionedData;
	}

	@Deprecated
	@Override
	public Object getItem(int position) {
		  int sectionsCount = sectionedData.getSectionCount();
		  // Example: titled sections with 2 and 3 rows give header A at 0, its rows at 1 and 2,
		  // header B at 3 and its rows at 4 to 6. Position 5 drops to 2 after section 0 and
		  // returns getItem(1, 1).
		  if (sectionsCount == 0) sectionsCount++;
	        for (int i = 0; i < sectionsCount; i++) {
	            int rows = sectionedData.getRowCount(i);
	            int headerCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
	           
	            int displayRowCount = headerCount;			  
			  if ((position == 0) && (headerCount == 1)) {
				  return sectionedData.getSectionTitle(i);
			  } else if (position < (displayRowCount + rows)) {
				  return sectionedData.getItem(i, position - displayRowCount); 
			  } else {
				  position -= (displayRowCount + rows);
			  } 
	        }
			// Positions past the last section give null.
			return null;		  
	  }

	/**
	 * This method will return -1 if position is past the end of the list.
	 *
	 * @return -1 if nothing found, and the index of the section otherwise.
	 */
	@Deprecated
	public int getSectionForPosition(int position) {
		  int sectionsCount = sectionedData.getSectionCount();
		  if (sectionsCount == 0) sectionsCount++;
	        for (int i = 0; i < sectionsCount; i++) {
	            int rows = sectionedData.getRowCount(i);
	            int headerCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
	            if ((position == 0) && (headerCount == 1)) {
	                return i;
	            } else if (position < (headerCount + rows)) {
	                return i;
	            }
	            position -= (headerCount +rows);
	        }
	        return -1;		  
	}
	
	/**
	 * Returns the row in the section for a given position.  A result of 0 may refer to the header
	 * or to the first row, so use this together with getSectionForPosition().
	 */
	@Deprecated
	public int getRowInSectionForPosition(int position) {
		  int sectionsCount = sectionedData.getSectionCount();
		  if (sectionsCount == 0) sectionsCount++;
	        for (int i = 0; i < sectionsCount; i++) {
	            int rows = sectionedData.getRowCount(i);
	            int headerCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
	            if ((position == 0) && (headerCount == 1)) {
	                return 0;
	            } else if (position < (headerCount + rows)) {
	                return position;
	            }
	            position -= (headerCount +rows);
	        }
	        return 0;		  
	}
	
	/**
	 * Sums header plus row counts of the sections before section and adds row as given; a section
	 * index beyond the last section gives 0.
	 */
	@Deprecated
	public int getPositionFromSectionAndRow(int section, int row) {
		  int pos = 0;
		  int sectionsCount = sectionedData.getSectionCount();
		  if (sectionsCount == 0) sectionsCount++;
		  for (int i = 0; i < sectionsCount; i++) {
			  int rows = sectionedData.getRowCount(i);
			  int headerCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
			  if (i == section) {
				  return pos + row;
			  } else {
				  pos += (headerCount +rows);
			  }
		  }
		  
		  return 0;
	}	
	
	@Override
	public boolean isEmpty () {
		 // Only rows are counted, so sections that have titles but no rows still make the adapter
		 // empty.
		 int sum = 0;
		 int sectionCount = sectionedData.getSectionCount();
		 if (sectionCount == 0) sectionCount++;
		 for (int i=0; i < sectionCount; i++) {
			 sum += sectionedData.getRowCount(i);
		 }
		 return sum == 0;
	}
	
	@Deprecated
	@Override
	public int getCount() {
		  int sum = 0;
		  int numberOfSections = 0;
		  int sectionCount = sectionedData.getSectionCount();
		  // Without sections, only section 0's rows are counted and no header is added. Otherwise
		  // each titled section adds one header, so titled sections of 2 and 3 rows give 5 + 2 =
		  // 7.
		  if (sectionCount == 0) {
			  sum += sectionedData.getRowCount(0);
		  } else {
			  for (int i = 0; i < sectionCount; i++) {
				  if (sectionedData.getSectionTitle(i) != null) {
					  numberOfSections++;
				  }
				  sum += sectionedData.getRowCount(i);
			  }
		  }
		  // With no rows at all the count is 0, so headers alone never show.
		  if (sum == 0) return 0;
		  return sum + numberOfSections;
	}

	@Deprecated
	@Override
	public int getViewTypeCount() {
		// The wrapped adapter's types move up by one to free type 0 for headers; a count of 0 or
		// less still reserves 2 types.
		int result = sectionedData.getViewTypeCount();
		if (result <= 0) {
			result = 2;
		} else {
			result += 1;
		}
		return result;
	}
	
	@Deprecated
	@Override
	public int getItemViewType(int position) {
		  // Returned unchanged when the position lies past the last section.
		  int result = -1;
		  int sectionsCount = sectionedData.getSectionCount();
		  if (sectionsCount == 0) sectionsCount++;
		  for (int i = 0; i < sectionsCount; i++) {
			  int rows = sectionedData.getRowCount(i);
			  int displayRowCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
			  if ((position == 0) && (displayRowCount == 1)) {
				  result = TYPE_SECTION_HEADER;
				  break;
			  } else if (position < (displayRowCount + rows)) {
					result = sectionedData.getItemViewType(i, position - displayRowCount) + 1; 
				  break;
			  } else {
				  position -= (displayRowCount + rows);
			  }
		  }
		  return result;		  
	  }
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	// Section headers are not selectable.
	@Override
	public boolean isEnabled(int position) {
		// A position past the end gets -1 here and therefore reports as enabled.
		int itemViewType = getItemViewType(position);
		return itemViewType != 0;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int sectionsCount = sectionedData.getSectionCount();
        if (sectionsCount == 0) sectionsCount++;
        for (int i = 0; i < sectionsCount; i++) {
            int rows = sectionedData.getRowCount(i);
            int headerCount = ((sectionedData.getSectionTitle(i) != null) ? 1 : 0);
            if ((position == 0) && (headerCount == 1)) {
                // The header view is built here, not by the wrapped adapter; rows are delegated
                // with the header offset removed.
                return getHeader(i, convertView, parent);
            } else if (position < (headerCount + rows)) {
                return sectionedData.getView(i, position - headerCount, convertView, parent);
            }
            position -= (headerCount +rows);
        }
        return null;
    }
    
	@Deprecated
	private View getHeader(int position, View convertView, ViewGroup parent) {
        // The ListView hands back only views of the same type, so a non-null convertView here is
        // an earlier header view.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.deprecated_list_header, parent, false);
            
        }
        TextView title = (TextView) convertView.findViewById(R.id.list_header_title);
        // A null title hides the text, although getView calls this only for sections that have a
        // title.
        if (title != null) {
        	String headerText = sectionedData.getSectionTitle(position);
        	if (headerText == null) { 
        		title.setVisibility(View.GONE);
        	}
        	else {
        		title.setVisibility(View.VISIBLE);
        		title.setText(headerText);
        	}
            
        }
        return convertView;		
	  }
	
	@Deprecated
	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the flat positions, so an item's id changes when sections above it gain or lose
		// rows.
		return position;
	}

	
	
}
