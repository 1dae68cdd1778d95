/*
 * Builds one product entry for the library store, either from a recommended item or from a JSON
 * feed string. Both constructors fill the same fields: id, name, subtitle, price text, image link,
 * audio flag and, for feed data, the free, owned and bundle-id fields. The getters expose these,
 * and entries sort by product id.
 */
package quabevio.melvovio.fragments.library.data;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RecommendedItem;

public class Element implements Comparable<Element> {
    private long product_id;
    private String product_name;
    private String subtitle;
    private String list_price;
    private String img_link;
    private boolean isAudio;
    private boolean isFree;
    private boolean ownsProduct;
    private List<Long> bundleIds;

    public Element(RecommendedItem item) {
        this.product_id = item.getProductId();
        this.product_name = item.getProductName();
        this.subtitle = item.getSubtitle();
        // When the item has no json, the price becomes the text "-1.0". Otherwise it is the
        // list_price double turned into text.
        this.list_price = String.valueOf((item.json != null) ? item.json.getDouble("list_price") : -1.0);
        this.img_link = item.getImageLink();

        // A null json leaves productForm null, which the check below turns into isAudio false. The
        // flag ends up true only when the form equals "audio", ignoring case: null, empty and
        // "etext" map to 1, other forms map to 0, and both of those give false.
        String productForm = null;
        if (item.json != null) {
            productForm = item.json.getString("productForm");
        }

        // 1 = missing, etext or empty form; 2 = audio; 0 = anything else
        this.isAudio = ((productForm == null
                || (productForm == "etext")
                || StringUtils.equalsIgnoreCase(productForm, "etext")
                || (productForm == "")
                || StringUtils.equalsIgnoreCase(productForm, ""))
                ? 1 : ((productForm == "audio") || StringUtils.equalsIgnoreCase(productForm, "audio")) ? 2 : 0) == 2;
    }

    /**
     * Parses one feed entry. If a JSONException, NullPointerException or NumberFormatException
     * occurs, it is logged, and
     * any fields not yet assigned keep their Java defaults of 0, null or false.
     */
    public Element(String jsonData) {
        // A missing productId makes optString return "", so Long.valueOf throws
        // NumberFormatException before any field is set. Every field then keeps its default value
        // and bundleIds stays null.
        try {
            JSONObject obj = new JSONObject(jsonData);
             this.product_id = Long.valueOf(obj.optString("productId"));
             this.product_name = obj.optString("title");
             // Feed entries never carry a subtitle, so it is set to empty text rather than left
             // null.
             this.subtitle = "";
             // optString gives "" when list_price is absent, so the price text is empty rather
             // than null.
             this.list_price = String.format("%s", obj.optString("list_price"));
             // The image link is derived from the product id alone, so an id of 0 or a wrong id
             // still yields a link.
             this.img_link = String.format(Locale.getDefault(),
                    "https://www.bookshop.example/store/images40/%d.jpg",
                    product_id
            );

             // A missing productForm gives "", so isAudio is false unless the form reads "audio"
             // in any case.
             this.isAudio = obj.optString("productForm").equalsIgnoreCase("audio");
             // optBoolean returns false for a missing or non-boolean value, and the same holds for
             // owns_product below.
             this.isFree = obj.optBoolean("isFree");
             this.ownsProduct = obj.optBoolean("owns_product");
             this.bundleIds = parseBundleIds(obj);

        } catch(NullPointerException | JSONException | NumberFormatException ex) {
            CrashlyticsDelegate.Companion.logException(ex);
            ex.printStackTrace();
        }
    }

    public long getProductId() {
        return this.product_id;
    }

    public String getProductName() {
        return this.product_name;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getListPrice() {
        return this.list_price;
    }

    public String getImgLink() {
        return this.img_link;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public boolean isFree() {
        return isFree;
    }

    public List<Long> getBundleIds() {
        return bundleIds;
    }

    public void setBundleIds(List<Long> bundleIds) {
        this.bundleIds = bundleIds;
    }

    public boolean ownsProduct() {
        return ownsProduct;
    }

    public void setOwnsProduct(boolean ownsProduct) {
        this.ownsProduct = ownsProduct;
    }


    @Override
    public int compareTo(Element element) {
        return (int) (this.getProductId() - element.getProductId());
    }

    /**
     * Returns a new list each time, and it is empty when bundledIds is missing, is not an array,
     * or has no entries.
     */
    private static List<Long> parseBundleIds(JSONObject jsonItem) {
        List<Long> bundleIds = new ArrayList<>();
        Object currentObj = null;
        JSONArray array = jsonItem.optJSONArray("bundledIds");

        if (array == null || array.length() == 0)
            return bundleIds;
        for (int i = 0; i < array.length(); i++) {
            try {
                // currentObj is read before getLong so that the log line names the entry that
                // could not be converted. An entry that fails is skipped, so [12, "x", 34] yields
                // [12, 34].
                currentObj = array.get(i);
                bundleIds.add(array.getLong(i));
            } catch (JSONException e) {
                CrashlyticsDelegate.Companion.log("Couldn't parse product id in store feed: " + currentObj);
                e.printStackTrace();
            }
        }

        return bundleIds;

    }
}
