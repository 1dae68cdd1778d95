/*
 * Converts search-result summaries into Elements, keeping their order. A null result gives an
 * empty list.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.TemplateSummary;
import unnamed.TypedArray2;

public class TemplatesForSearchData {
    private List<Element> elements = new ArrayList<Element>();

    public TemplatesForSearchData(TypedArray2<TemplateSummary> searchResults) {
        // convert search results to elements
        if (searchResults != null) {
            for (int i = 0; i < searchResults.Length(); i++) {
                // Summary-built elements have iType 0 and no carousel or hero URL.
                elements.add(new Element(searchResults.GetAt(i)));
            }
        }
    }

    public List<Element> getElements() {
        return elements;
    }
}
