/*
 * Converts the templates of one group into Elements in array order. A null group gives an empty
 * list.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

import unnamed.TemplateGroup;
import unnamed.TemplateSummary;
import unnamed.TypedArray2;

public class TemplatesInCategoryData {
    private List<Element> elements = new ArrayList<Element>();

    public TemplatesInCategoryData(TemplateGroup group) {
        // convert the group's templates to elements

        if (group != null) {
            // The group's template array is read once into a local variable and then walked by
            // index.
            TypedArray2<TemplateSummary> templates = group.lazyTemplates.get();
            for (int i = 0; i < templates.Length(); i++) {
                elements.add(new Element(templates.GetAt(i)));
            }
        }
    }

    public List<Element> getElements() {
        return elements;
    }
}
