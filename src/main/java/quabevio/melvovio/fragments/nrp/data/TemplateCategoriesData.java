/*
 * Defines the raw list kinds, LIST_FEATURED (0) and LIST_CATEGORIES (1). ElementRoot.createType
 * maps these to the carousel and template-list layouts.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoriesData {
    public static final int LIST_FEATURED = 0;
    public static final int LIST_CATEGORIES = 1;
    private List<Element> featuredlist = new ArrayList<Element>();
    private List<Element> categorylist = new ArrayList<Element>();

    public TemplateCategoriesData(Object results) {
    }

    public List<Element> getElements(int type) {
        return null;
    }
}
