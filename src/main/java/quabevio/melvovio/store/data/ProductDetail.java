/*
 * Mutable model for one store product's detail view, covering prices, availability, ownership,
 * credits, styled description, audio data, cover bitmap, related product ids, features, bundles,
 * subscriptions and recommendations. Every field is filled through its setter and read through its
 * getter with no validation or copying, so lists stay shared with whoever set them.
 * Product.createFromProductDetail reads the id, format, prices, title, free flag and bundle ids
 * from it to build a lighter Product.
 */
package quabevio.melvovio.store.data;

import android.graphics.Bitmap;
import android.text.Spanned;

import quabevio.melvovio.fragments.library.data.Element;

import java.util.List;

public class ProductDetail {

    private String title;
    private String listPrice;
    private String ourPrice;
    private boolean isAvailable;
    private long productId;
    private boolean ownsProduct;
    private String publisher;
    private List<String> authors;
    private List<String> narrators;
    /**
     * Description is kept as styled Android text rather than a plain string.
     */
    private Spanned description;
    private long audioDuration;
    private String sampleUrl;
    private boolean isAudio;
    private List<Long> audioProductIds;
    private List<Long> textProductIds;
    /**
     * The decoded cover bitmap is held in memory as part of the model.
     */
    private Bitmap coverImage;
    private boolean abridged;
    private List<Feature> features;
    private List<Long> bundleIds;
    private boolean isFree;
    private long preferredAudioRelation;
    private List<Long> inSubscriptionIds;

    /**
     * Recommendations reuse the library's Element type rather than Product.
     */
    private List<Element> recommended;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public boolean isAvailable() {
        return isAvailable;
    }

    /**
     * This setter is named setIsAvailable, not setAvailable like the other boolean setters.
     */
    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public long getProductId() {
        return productId;
    }

    /**
     * Product.createFromProductDetail derives the cover image URL from this id.
     */
    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public void setAuthors(List<String> authors) {
        this.authors = authors;
    }

    public List<String> getNarrators() {
        return narrators;
    }

    public void setNarrators(List<String> narrators) {
        this.narrators = narrators;
    }

    public Spanned getDescription() {
        return description;
    }

    public void setDescription(Spanned description) {
        this.description = description;
    }

    public long getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(long audioDuration) {
        this.audioDuration = audioDuration;
    }

    public String getSampleUrl() {
        return sampleUrl;
    }

    public void setSampleUrl(String sampleUrl) {
        this.sampleUrl = sampleUrl;
    }

    public boolean isAudio() {
        return isAudio;
    }

    public void setAudio(boolean audio) {
        isAudio = audio;
    }

    public List<Long> getAudioProductIds() {
        return audioProductIds;
    }

    public void setAudioProductIds(List<Long> audioProductIds) {
        this.audioProductIds = audioProductIds;
    }

    public List<Long> getTextProductIds() {
        return textProductIds;
    }

    public void setTextProductIds(List<Long> textProductIds) {
        this.textProductIds = textProductIds;
    }

    public void setRecommended(List<Element> recommendedElements) {
        recommended = recommendedElements;
    }

    public List<Element> getRecommended() {
        return recommended;
    }

    public long getPreferredAudioRelation() {
        return preferredAudioRelation;
    }

    public void setPreferredAudioRelation(long preferredAudioRelation) {
        this.preferredAudioRelation = preferredAudioRelation;
    }

    /**
     * Free products count as owned; unlike Product there is no getter for the stored ownership
     * flag alone.
     */
    public boolean ownsProduct() {
        return ownsProduct || isFree;
    }

    public void setOwnsProduct(boolean ownsProduct) {
        this.ownsProduct = ownsProduct;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(Bitmap coverImage) {
        this.coverImage = coverImage;
    }

    public boolean isAbridged() {
        return abridged;
    }

    public void setAbridged(boolean abridged) {
        this.abridged = abridged;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    /**
     * Product.createFromProductDetail takes this list reference as is, so later changes to the
     * list show in the derived Product too.
     */
    public void setBundleIds(List<Long> bundleIds) {
        this.bundleIds = bundleIds;
    }

    public List<Long> getBundleIds() {
        return bundleIds;
    }

    /**
     * Requires setBundleIds to have been called with a non-null list; true when any bundle id is
     * present.
     */
    public boolean isBundle() {
        return bundleIds.size() != 0;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * The free flag also feeds ownsProduct, so marking a product free makes it read as owned.
     */
    public void setFree(boolean free) {
        isFree = free;
    }

    public List<Long> getInSubscriptionIds() { return inSubscriptionIds; }

    public void setInSubscriptionIds(List<Long> inSubscriptionIds) {
        this.inSubscriptionIds = inSubscriptionIds;
    }
}
