/*
 * A category row and its counts; a null otCategory marks the placeholder.
 */
package quabevio.melvovio.adapters;

import unnamed.AnnotationCategory;

public class Category 
{
	public AnnotationCategory otCategory;
	public int annotationCount;
	public int subCategoryCount;
}
