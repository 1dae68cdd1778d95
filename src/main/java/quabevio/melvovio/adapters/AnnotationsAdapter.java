/*
 * Lists Annotation objects, binding for each row a title, a second line and a type icon tinted
 * with the highlight color. The filter does a case-insensitive substring match on title and
 * content over the adapter's current items. An empty result is published as a single null item,
 * which bindView shows as the "no annotations" message.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ImageUtils;

import com.melvovio.bible.adapters.BetterArrayAdapter;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.Annotation;
import unnamed.Pen;
import unnamed.LibraryDocument;

public class AnnotationsAdapter extends BetterArrayAdapter<Annotation> implements Filterable {

	//--------------------------------------------------------------------
	//filters the annotation list 
	public class AnnotationsFilter extends Filter
	{
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			List<Annotation> values = (List<Annotation>) results.values;
			if (values == null) {
				values = new ArrayList<>();
			}
			// a single null item shows the "no annotations" message
			if (values.size() <= 0) {
				values.add(null);
			}
			swapArray(values);
			notifyDataSetChanged();

		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			List<Annotation> values =  new ArrayList<Annotation>();

			// Null items, such as the empty-message placeholder, are skipped when matching; with
			// an empty constraint every current item, null included, is copied.
			if ( constraint != null && constraint.length()!= 0) {
				String orig = constraint.toString();
				// Both sides are lower-cased, so "Grace" matches a title of "grace notes".
				orig = orig.toLowerCase();
				Annotation a;
				for (int i =0; i< getCount();i++){
					a = getItem(i);
					if (a == null) {
						continue;
					}
					String title = "";
					String content = "";
					if (a.getTitle() != null){
						title = a.getTitle().value.toLowerCase();
					}
					if (a.getStringAtColumnNamed("content") != null){
						content = a.getStringAtColumnNamed("content").value.toLowerCase();
					}						
					if (content.contains(orig) || title.contains(orig) ){
						values.add(getItem(i));
					}
				}
			}
			else{
				for (int i =0; i< getCount();i++){
					values.add(getItem(i));
				}
			}

			// Assign the data to the FilterResults
			results.count = values.size();
			results.values = values;

			return results;
		}
	}

	//--------------------------------------------------------------------
	public AnnotationsAdapter(Context context, int flags) {
		super(context, flags);
	}

	//--------------------------------------------------------------------
	@Override
	public void bindView(View view, Context context, int cursor) {

		Annotation item = getItem(cursor);

		TextView firstLineView = (TextView) view.findViewById(R.id.firstLine);
		TextView secondLineView = (TextView) view.findViewById(R.id.secondLine);
		ImageView displayIcon = (ImageView) view.findViewById(R.id.icon);

		// we pass in a null item when we want the generic "No annotations" message
		if (item == null) {
			firstLineView.setText(R.string.annotations_empty);
			secondLineView.setVisibility(View.GONE);
            displayIcon.setVisibility(View.GONE);
			return;
		}

		firstLineView.setText(item.getTitle());

		// second Line 
		CharSequence seconline = item.getStringAtColumnNamed("content");
		if (seconline == null)
			seconline = "";
		else {
			// Content is cut to 200 characters. For type 4096 that text is replaced by the cached
			// document's abbreviated title, or its full title, or else kept; with no cached
			// document the line is empty. Null content always gives an empty line.
			if (seconline.length() > 200)
				seconline = seconline.subSequence(0, 200);
			if ((int) item.getInt64AtColumnNamed("annotation_type_id") == 4096) {
				LibraryDocument ldoc = otLibrary.getInstance().getDocumentCached(item.getProductId());
				
				if (ldoc != null) {
					CharSequence title = ldoc.getAbbreviatedTitle();
					if (title == null)
						title = ldoc.GetTitle();
					if (title == null)
						title= seconline;
					
					seconline = title;
				} else
					seconline = "";
			}
		}

		secondLineView.setText(seconline);
        displayIcon.setVisibility(View.VISIBLE);
        int resID = ImageUtils.getResourceForAnnotation((int)item.getInt64AtColumnNamed("annotation_type_id"), item.getDisplayIcon().toString());
        displayIcon.setImageResource(resID);
        
        
        
        // highlight color
        Pen highlight = item.highlighter;
        // The highlighter is fetched once and stored on the annotation. Its cached values are
        // reset and getColor is called before colorCached is set, so later binds reuse the color.
        if (highlight == null) {
            highlight = item.getHighlighter();
            item.highlighter = highlight;
            if (highlight != null) {
                highlight.colorCached = false;
                highlight.cachedPenThickness = -1;
                highlight.cachedHighlightType = -1;
                highlight.getColor();
                highlight.colorCached = true;
            }
        }


        if (highlight != null) {
            displayIcon.setBackgroundColor(highlight.getColor().toArgb());
            long alpha = highlight.getInt64AtColumnNamed("intensity");
            // An intensity of 0 or less is replaced by 1; without a highlighter the icon
            // background is set to 0.
            displayIcon.setAlpha (alpha  <= 0 ? 1L : alpha);
        }else
             displayIcon.setBackgroundColor(0);

       
	}

	//--------------------------------------------------------------------
	@Override
	public Filter getFilter() {

		return new AnnotationsFilter();
	}
}
