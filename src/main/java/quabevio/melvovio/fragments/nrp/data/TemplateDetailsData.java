/*
 * Builds display records for one template: a detail Element from the TemplateDetail and one
 * summary Element for each related template.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.TemplateDetail;
import unnamed.TemplateSummary;
import unnamed.TypedArray2;

public class TemplateDetailsData {

    Element details;
    List<Element> related_list = new ArrayList<Element>();

    public TemplateDetailsData(TemplateDetail info) {

        details = new Element(info);
        // A failure while reading related templates is swallowed. details is already set, and
        // related_list keeps whatever was added before the failure.
        try {
            // A null related array leaves the list empty instead of throwing.
            TypedArray2<TemplateSummary> related = info.lazyRelated.get();
            if (related != null) {
                for (int i = 0; i < related.Length(); i++) {
                    related_list.add(new Element(related.GetAt(i)));
                }
            }
        } catch (Throwable ex) {
        }
    }

    public Element getDetails() {
        return details;
    }

    public List<Element> getRelatedList() {
        return related_list;
    }
}
