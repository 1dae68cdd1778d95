/*
 * Store product model built in one of three ways: from a JSON object, from a ProductDetail, or as
 * a marker item for restoring purchases. The JSON factory reads required string and boolean keys
 * and prefixes both prices with a dollar sign. It derives the cover image URL from the numeric
 * product id and converts the optional bundledIds array through longValueOf. Any JSON or id-parse
 * error is logged and yields null. Ownership as reported by ownsProduct also counts free products,
 * while isOwnsProduct returns the stored flag.
 */
package quabevio.melvovio.store.data;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private long productId;
    private String coverImageUrl;
    private String title;
    private String subtitle;
    private String listPrice;
    private String ourPrice;
    private boolean ownsProduct;
    private boolean isAudio;
    private boolean isRestorePurchasesItem;
    private List<Long> bundleIds;
    private boolean isFree;


    private Product() {}

    /**
     * Returns a populated product, or null when a required key is missing or mistyped or the
     * product id is not a valid long, so callers must check for null.
     */
    public static Product createFromJson(JSONObject json) {
        // Declared outside the try so the NumberFormatException handler can log the raw id text;
        // it is still null if parsing failed before the id was read.
        String productIdStr = null;
        try {
            Product product = new Product();

            String productForm = json.getString("productForm");
            // Any productForm other than audio, compared case-insensitively, marks the product as
            // non-audio.
            product.setAudio(productForm != null && productForm.equalsIgnoreCase("audio"));

            // A dollar sign is prepended to the price text, so a value of 4.99 becomes "$4.99".
            product.setListPrice("$" + json.getString("list_price"));
            product.setOurPrice("$" + json.getString("our_price"));
            product.setTitle(json.getString("title"));
            product.setSubtitle(json.getString("publisher"));
            product.setOwnsProduct(json.getBoolean("owns_product"));
            productIdStr = json.getString("productId");
            long productId = Long.parseLong(productIdStr);
            product.setProductId(productId);
            // The cover URL depends only on the id; with Locale.US and %d, id 123 gives a path
            // ending in covers/123.jpg.
            String url = String.format(Locale.US,"https://cdn.bookstore.example/images/covers/%d.jpg", productId);
            product.setCoverImageUrl(url);

            // bundledIds is optional; a missing key gives an empty list, so isBundle then returns
            // false.
            JSONArray bundleIdArray = json.optJSONArray("bundledIds");
            int size = (bundleIdArray == null) ? 0 : bundleIdArray.length();
            List<Long> bundlesId = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                String bundledId = bundleIdArray.getString(i);
                // Entries are read as strings and converted by longValueOf, so null-like or
                // unparsable entries become 0 instead of aborting the whole parse.
                bundlesId.add(longValueOf(bundledId));
            }
            product.setBundleIds(bundlesId);
            // isFree is required; if it is absent, getBoolean throws and the product is discarded.
            product.setFree(json.getBoolean("isFree"));


            return product;
        } catch (JSONException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        } catch (NumberFormatException e) {
            CrashlyticsDelegate.Companion.log("Couldn't parse product id: " + productIdStr);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies id, format, prices, title, free flag and bundle ids, and rebuilds the cover URL the
     * same way as the JSON factory; subtitle and the ownership flag keep their defaults.
     */
    public static Product createFromProductDetail(ProductDetail productDetail) {
        Product product = new Product();
        product.setProductId(productDetail.getProductId());
        product.setAudio(productDetail.isAudio());
        product.setListPrice(productDetail.getListPrice());
        product.setOurPrice(productDetail.getOurPrice());
        product.setTitle(productDetail.getTitle());
        product.setFree(productDetail.isFree());
        // The bundle id list reference is shared with the detail, not copied.
        product.setBundleIds(productDetail.getBundleIds());
        String url = String.format(
                Locale.US,
                "https://cdn.bookstore.example/images/covers/%d.jpg",
                productDetail.getProductId());
        product.setCoverImageUrl(url);
        return product;
    }

    /**
     * Marker entry for a restore-purchases row; every other field keeps its default, so only
     * isRestorePurchasesItem carries meaning.
     */
    public static Product createRestorePurchasesProduct() {
        Product product = new Product();
        product.setRestorePurchasesItem(true);
        return product;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public String getOurPrice() {
        return ourPrice;
    }

    public void setOurPrice(String ourPrice) {
        this.ourPrice = ourPrice;
    }

    /**
     * Treats free products as owned; isOwnsProduct gives the flag exactly as received.
     */
    public boolean ownsProduct() {
        return ownsProduct || isFree;
    }

    public void setOwnsProduct(boolean ownsProduct) {
        this.ownsProduct = ownsProduct;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public boolean isOwnsProduct() {
        return ownsProduct;
    }

    public boolean isRestorePurchasesItem() {
        return isRestorePurchasesItem;
    }

    public void setRestorePurchasesItem(boolean restorePurchasesItem) {
        isRestorePurchasesItem = restorePurchasesItem;
    }

    public List<Long> getBundleIds() {
        return bundleIds;
    }

    public void setBundleIds(List<Long> bundleIds) {
        this.bundleIds = bundleIds;
    }

    /**
     * Lenient parse where null, empty or the text null in any case yield 0; an unparsable value is
     * logged and also yields 0, so "42" gives 42 and "abc" gives 0.
     */
    private static long longValueOf(String value) {
        if (value == null) {
            return 0;
        }
        long result = 0;
        try {
            if (!value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("")) {
                result = Long.valueOf(value);
            }
        } catch (NumberFormatException e) {
            CrashlyticsDelegate.Companion.log("Couldn't format string to number: " + value);
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Requires bundleIds to be set; true when at least one bundled id is present.
     */
    public boolean isBundle() {
        return bundleIds.size() != 0;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }
}
