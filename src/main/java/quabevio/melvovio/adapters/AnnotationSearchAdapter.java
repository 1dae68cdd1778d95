/*
 * Shows search hits as annotation ids. Its filter builds an SQL LIKE predicate on title and
 * content and fetches matching rows on the filter thread. The ids become the adapter items. The
 * Annotation objects are loaded one by one in bindView and cached in mRawList at the same
 * positions. The Updateable is told when each filtering pass starts and ends, and a base where
 * clause taken once from the table prefixes every search.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.Annotation;
import unnamed.AppData;
import unnamed.AnnotationsTable;
import unnamed.LongValue;
import unnamed.MutableString;
import unnamed.ValueList;
import unnamed.FetchPredicate;

public class AnnotationSearchAdapter extends BetterArrayAdapter<LongValue> implements Filterable {
	//.................................................................................................
	public static interface Updateable {
		/**
		 * Both callbacks run on the filter's worker thread; endQuery is reached only when
		 * filtering returns normally.
		 */
		abstract void startQuery();
		abstract void endQuery();
	}

	//.............................................................................................
	public class AnnotationsFilter extends Filter {

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread; the fetched id list replaces the adapter's items.
			List<LongValue> values = (List<LongValue>) results.values;
			swapArray(values);
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			mUpdateable.startQuery();

			FilterResults results = new FilterResults();
			
			List values = new ArrayList<>();
			// A constraint shorter than two characters, for example "a", yields an empty list and
			// clears the results.
			if (constraint != null && constraint.length() > 1) {
				// A fresh table for each pass, so where clauses added by earlier searches do not
				// pile up.
				mFetchController = new AnnotationsTable(AppData.getInstance());
				// Captured from the first table that has a where clause and reused for all later
				// searches.
				if (null == mBasePredicate) {
					FetchPredicate tempWhere = mFetchController.getWhereClause();
					if(tempWhere != null){
						MutableString s = new MutableString(tempWhere.getSql());
						mBasePredicate = new FetchPredicate(s , tempWhere.getArgs());
					}
				}
				
				MutableString predicateSql = new MutableString();
				ValueList predicateArgs = null;
				
				// For base SQL S and query foo the predicate becomes S AND (title LIKE "%foo%" OR
				// content LIKE "%foo%"); the args are only the base ones, because the search text
				// is written into the SQL.
				if (mBasePredicate != null) {
					predicateSql.appendOtString(mBasePredicate.getSql());
					predicateSql.appendString(" AND ");
					predicateArgs = mBasePredicate.getArgs();
				}
				
				// double quotes would end the quoted pattern, so they are doubled
				String escaped = constraint.toString().replace("\"", "\"\"");
				predicateSql.appendString("(");
				predicateSql.appendString("title LIKE \"%");
				predicateSql.appendString(escaped);
				predicateSql.appendString("%\" OR ");
				predicateSql.appendString("content LIKE \"%");
				predicateSql.appendString(escaped);
				predicateSql.appendString("%\")");
				
				FetchPredicate where = new FetchPredicate(predicateSql, predicateArgs);
				mFetchController.addWhereClause(where);
				
				values = Lists.newArrayList(mFetchController.getRows(0L).items);
				
			}
			
			// Filled with nulls to the new result size, so each row loads its annotation the first
			// time it is bound.
			mRawList = new ArrayList<Annotation>(values.size());
			for (int i=0;i < values.size();i++) {
				mRawList.add(null);
			}

			// Assign the data to the FilterResults
			results.count = values.size();
			results.values = values;


			mUpdateable.endQuery();
			return results;

		}

	}

	private Updateable mUpdateable;
	private List<Annotation> mRawList;
	private FetchPredicate mBasePredicate;
	private AnnotationsTable mFetchController;

	public AnnotationSearchAdapter(Context context, Updateable updatable) {

		super(context, R.layout.annotation_search_item);
		mUpdateable = updatable;
		mRawList = new ArrayList<Annotation>();
		mFetchController = new AnnotationsTable(AppData.getInstance());

	}

	@Override
	public void bindView(View view, Context context, int cursor) {
		if (mRawList.size() > cursor) {
			Annotation item = mRawList.get(cursor);
			if (item == null) {
				long index = getItem(cursor).getValue();
				AppData gmgr;
				gmgr = AppData.getInstance();
				// Loaded by id; on null the slot stays empty and the row text is not set, so the
				// next bind tries again.
				item = gmgr.getAnnotation(index);
				if(item != null)
					if (mRawList.size() > cursor) {
					mRawList.set(cursor, item);
					TextView tx = (TextView) view.findViewById(R.id.text_view);
					tx.setText(item.getTitle().value);
				}
				return;
			}
			
			TextView tx = (TextView) view.findViewById(R.id.text_view);
			tx.setText(item.getTitle().value);
		}
		
	}
	
	@Override
	public Filter getFilter() {
		return new AnnotationsFilter();
	}
	
	public Annotation getAnnotationAt(int mPosition) {
		// Returns null for a row whose annotation has not been loaded by bindView yet.
		return mRawList != null ? mRawList.get(mPosition) :  null;
	}

}
