/*
 * Binds Category entries into list rows that show a title, a theme icon and a count summary. An
 * empty list is padded with a placeholder Category whose otCategory is null, and bindView shows
 * that placeholder as an "empty" message with the icon and second line hidden.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.List;

public class CategoriesAdapter extends BetterArrayAdapter<Category> 
{
	public CategoriesAdapter(final Context context, final int view) 
	{
		super(context, view);
	}

	@Override
	public void bindView(final View view, final Context context, final int i) 
	{
		final Category category = getItem(i);
		
		TextView title = (TextView)view.findViewById(R.id.firstLine);
		TextView secondLine = (TextView)view.findViewById(R.id.secondLine);
		ImageView icon = (ImageView)view.findViewById(R.id.icon);
		
		// This is the placeholder case added by swapArray, so there is no name or count to show.
		if(category.otCategory == null)
		{
			title.setText(mContext.getString(R.string.annotations_empty));
			secondLine.setVisibility(View.GONE);
			icon.setVisibility(View.GONE);
			return;
		}
		final TypedValue typedValue = new TypedValue();
		// The icon is resolved from a theme attribute on each bind, so it follows the current
		// theme.
		context.getTheme().resolveAttribute(R.attr.otCategoryIcon, typedValue, true);
		icon.setBackgroundResource(typedValue.resourceId);
		icon.setVisibility(View.VISIBLE);

		title.setText(category.otCategory.getStringAtColumnNamed("name"));
		
		secondLine.setVisibility(View.VISIBLE);
		String secondLineString = "";
		
		// For 3 subcategories and 2 annotations the text is 3 with the subcategory plural, the
		// "and" string, then 2 with the annotation plural; with only one nonzero count only that
		// part appears, and with both zero the line stays visible but empty.
		if(category.subCategoryCount > 0)
		{
			secondLineString = category.subCategoryCount + " " + 
					mContext.getResources().getQuantityString(R.plurals.subcategory, category.subCategoryCount);
			
			if(category.annotationCount > 0)
				secondLineString += " " + mContext.getString(R.string.sub_and) + " ";
		}	
		
		if(category.annotationCount > 0)
		{
			secondLineString += category.annotationCount + " " + 
					mContext.getResources().getQuantityString(R.plurals.annotation, category.annotationCount);
		}
		
		
		secondLine.setText(secondLineString);
	}
	
	@Override
	public void swapArray(List<Category> list)
	{
		// The placeholder is added to the caller's list itself before it is handed on.
		if(list.size() == 0)
			list.add(new Category());
		
		super.swapArray(list);
	}
}
