package quabevio.melvovio.store.data;

import org.json.JSONObject;

/**
 * One feature of a product in the store (an entry of the product's "features" object, keyed by its
 * id): name, description and icon url. Whether its description is shown is kept here, so it survives
 * rebinding the row.
 */
public class Feature {
    private final int id;
    private final String name;
    private final String description;
    private final String imageUrl;
    private boolean expanded;

    public Feature(int id, String name, String description, String imageUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    /**
     * Missing fields are read as empty strings.
     */
    public static Feature createFeatureFromJson(int id, JSONObject json) {
        return new Feature(id, json.optString("name"), json.optString("description"), json.optString("image_url"));
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
