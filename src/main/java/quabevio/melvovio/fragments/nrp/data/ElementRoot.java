/*
 * Groups a list of Elements under a title and tag id, keeping both the raw type it was given and a
 * layout code derived from it by createType. Element also calls createType, so a section and its
 * elements map raw types the same way.
 */
package quabevio.melvovio.fragments.nrp.data;

import java.util.ArrayList;
import java.util.List;

public class ElementRoot {

    public static final int TYPE_CAROUSEL = 4096;
    public static final int TYPE_TAGLIST = 4097;
    public static final int TYPE_TEMPLATELIST = 4098;
    public static final int TYPE_MY_PLANS_LIST = 4099;
    private int type;
    private int iType;
    private long tagId;
    private String title;
    private List<Element> elements = new ArrayList<Element>();

    public ElementRoot(int type, String title, long tagId, List<Element> elements) {
        this.type = type;
        this.iType = createType(type);
        this.title = title;
        this.tagId = tagId;
        this.elements = elements;
    }

    /**
     * This constructor leaves the raw type and tagId at 0, so getsType returns 0 even though iType
     * is mapped.
     */
    public ElementRoot(String title, int type, List<Element> elements) {
        this.title = title;
        this.iType = createType(type);
        this.elements = elements;
    }

    /**
     * Maps raw list kinds to layout codes. 0 (featured) gives 4096 carousel, 1 (categories) and 3
     * give 4098 template list, and anything else, for example 2, falls back to carousel.
     * TYPE_TAGLIST and TYPE_MY_PLANS_LIST are never returned here.
     */
    public static int createType(int type) {
        if (type == TemplateCategoriesData.LIST_FEATURED) {
            return TYPE_CAROUSEL;
        } else if (type == TemplateCategoriesData.LIST_CATEGORIES) {
            return TYPE_TEMPLATELIST;
        } else if (type == 3) {
            return TYPE_TEMPLATELIST;
        }

        return TYPE_CAROUSEL;
    }

    public int getsType() {
        return type;
    }

    public int getiType() {
        return iType;
    }

    public String getTitle() {
        return title;
    }

    public long getTagId() {
        return tagId;
    }

    public List<Element> getElements() {
        return elements;
    }
}
