/*
 * Turns a template item, detail or summary into one display record: title, optional text fields,
 * template id and a set of image URLs built with ServiceUrls.planImageUrl. Each constructor fills
 * a different subset of URLs and only runs when the id is positive. getImageURL() picks a URL from
 * the layout code in iType, and getImageURL(int) picks one from a requested image kind. The
 * parent-tagged constructor also calls fixupImages, which fetches the template details to fill
 * missing URLs.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.ServiceUrls;
import unnamed.TemplateDetail;
import unnamed.TemplateItem;
import unnamed.TemplateSummary;

public class Element {
    /**
     * These values match ElementRoot's type constants (4096 carousel, 4097 tag list, 4098 template
     * list, 4099 my plans), and getImageURL() compares iType against them. For example, a
     * template-list iType of 4098 falls into the IMAGE_TYPE_GRID case.
     */
    public static final int IMAGE_TYPE_CAROUSEL = 4096;
    public static final int IMAGE_TYPE_LIST = 4097;
    public static final int IMAGE_TYPE_GRID = 4098;
    public static final int IMAGE_TYPE_HERO = 4099;
    public static final int IMAGE_TYPE_PORTRAIT = 4100;
    /**
     * iType holds ElementRoot.createType(type) and is set only by the TemplateItem constructors;
     * the other constructors leave it 0, so getImageURL() returns the grid URL.
     */
    private int iType;
    private int type;
    private long parentTag;
    private long id;
    /**
     * The text fields start as empty strings, so their getters return "" instead of null when a
     * constructor does not fill them.
     */
    private String title = "";
    private String description = "";
    private String author = "";
    private String publisher = "";
    private String copyright = "";
    private int count;
    private String sType;
    /**
     * All URL fields stay null when the id is not positive.
     */
    private String grid_url;
    private String list_url;

    private String carousel_url;
    private String hero_url;
    private String portrat_url;

    /**
     * Only this constructor records parentTag and calls fixupImages, and only when the id is
     * positive.
     */
    public Element(TemplateItem item, int type, long parentTag) {
        this.type = type;
        iType = ElementRoot.createType(type);
        this.title = item.getDecodedString("title");
        id = item.getTemplateId();

        if (id > 0) {
            grid_url = ServiceUrls.planImageUrl(id, 2);
            carousel_url = ServiceUrls.planImageUrl(id, 1);
            list_url = ServiceUrls.planImageUrl(id, 3);
            this.parentTag = parentTag;
            portrat_url = getUrlPortrait();
            // hero_url is never set in this constructor, so when iType is TYPE_TEMPLATELIST (raw
            // type 1 or 3) fixupImages always finds a missing URL and performs a detail fetch.
            fixupImages();
        }

    }

    /**
     * Same as the constructor above, but without parentTag or fixupImages; hero_url stays null.
     */
    public Element(TemplateItem item, int type) {
        this.type = type;
        iType = ElementRoot.createType(type);
        this.title = item.getDecodedString("title");
        id = item.getTemplateId();

        if (id > 0) {
            grid_url = ServiceUrls.planImageUrl(id, 2);
            carousel_url = ServiceUrls.planImageUrl(id, 1);
            list_url = ServiceUrls.planImageUrl(id, 3);
            portrat_url = getUrlPortrait();
        }
    }

    /**
     * This constructor sets no iType, so fixupImages never fetches for detail elements, and
     * TemplateDetailsData can build one of these without looping back into another fetch.
     */
    public Element(TemplateDetail item) {
        this.title = item.getDecodedString("title");
        this.description = item.getDecodedString("description");
        this.author = item.getDecodedString("author");
        this.publisher = item.getDecodedString("publisher");
        this.copyright = "";
        id = item.getTemplateId();

        if (id > 0) {
            grid_url = ServiceUrls.planImageUrl(id, 2);
            list_url = ServiceUrls.planImageUrl(id, 3);
            hero_url = ServiceUrls.planImageUrl(id, 0);
            carousel_url = ServiceUrls.planImageUrl(id, 1);
            portrat_url = getUrlPortrait();
        }
    }

    /**
     * Summaries get no carousel URL, so getImageURL(IMAGE_TYPE_CAROUSEL) returns null for them.
     */
    public Element(TemplateSummary item1) {
        this.title = item1.getDecodedString("title");
        id = item1.getTemplateId();

        if (id > 0) {
            grid_url = ServiceUrls.planImageUrl(id, 2);
            list_url = ServiceUrls.planImageUrl(id, 3);
            hero_url = ServiceUrls.planImageUrl(id, 0);
            portrat_url = getUrlPortrait();
        }
    }

    private String getUrlPortrait() {
        return ServiceUrls.planImageUrl(id, 4);
    }

    // fills missing image urls of template list elements from the template details
    void fixupImages() {
        // Any failure in the fetch or lookup is swallowed, and URLs that were not filled stay
        // null.
        try {
            // Only template lists fill in missing urls; other layouts keep whatever urls the id
            // produced.
            if (iType == ElementRoot.TYPE_TEMPLATELIST && (grid_url == null || list_url == null || hero_url == null || carousel_url == null)) {
                // The detail Element has iType 0, so its getImageURL() returns its grid URL, and
                // every missing URL here gets that same grid image.
                TemplateDetailsData detail = new TemplateDetailsData(TemplateDetail.fetchWithRelated(id, 0));
                if (grid_url == null) {
                    grid_url = detail.getDetails().getImageURL();
                }
                if (list_url == null) {
                    list_url = detail.getDetails().getImageURL();
                }
                if (hero_url == null) {
                    hero_url = detail.getDetails().getImageURL();
                }
                if (carousel_url == null) {
                    carousel_url = detail.getDetails().getImageURL();
                }

                // The portrait URL is checked only inside this branch, which runs only when one of
                // the other four URLs was missing.
                if (portrat_url == null) {
                    portrat_url = detail.getDetails().getImageURL();
                }
            }
        } catch (Throwable ex) {

        }
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getImageURLPortrat() {
        return portrat_url;
    }

    /**
     * Starts from the grid URL. A value of 4096 gives the carousel URL, 4097 the list URL and 4098
     * the grid URL. Portrait (4100), hero (4099) and 0 all keep the grid URL.
     */
    public String getImageURL() {
        String iurl = grid_url;

        switch (iType) {
            case IMAGE_TYPE_CAROUSEL:
                iurl = carousel_url;
                break;
            case IMAGE_TYPE_GRID:
                iurl = grid_url;
                break;
            case IMAGE_TYPE_LIST:
                iurl = list_url;
                break;
            case IMAGE_TYPE_PORTRAIT:
                break;
        }

        return iurl;
    }

    /**
     * Returns null for any value outside the five IMAGE_TYPE constants, or when that URL was never
     * built.
     */
    public String getImageURL(int type) {
        String iurl = null;

        switch (type) {
            case IMAGE_TYPE_CAROUSEL:
                iurl = carousel_url;
                break;
            case IMAGE_TYPE_GRID:
                iurl = grid_url;
                break;
            case IMAGE_TYPE_LIST:
                iurl = list_url;
                break;
            case IMAGE_TYPE_HERO:
                iurl = hero_url;
                break;
            case IMAGE_TYPE_PORTRAIT:
                iurl = portrat_url;
                break;
        }

        return iurl;
    }

    public String getsType() {
        return sType;
    }

    public int getiType() {
        return iType;
    }

    public long getParentTag() {
        return parentTag;
    }

    public long getId() {
        return id;
    }

    public int getCount() {
        return count;
    }
}
