/*
 * Wraps one JSON object describing a recommended product and reads its fields through the key
 * constants. Each getter falls back when json is null.
 */
package unnamed;

/**
 * Represents a single product that was recommended for a particular customer.
 */
public class RecommendedItem extends ComparableObject
{
	public JsonObjectValue json;

	public RecommendedItem(JsonObjectValue json)
	{
		this.json = json;
	}

	public final long getProductId()
	{
		// Returns -1 when there is no JSON, so callers can tell it apart from a real positive ID.
		return this.json == null ? -1
				: json.getLong(RecommendedItem.PRODUCT_ID);
	}

	public final String getProductName()
	{
		// Returns null, not an empty string, when there is no JSON.
		return this.json == null ? null : json.getString(RecommendedItem.NAME);
	}

	public final String getSubtitle()
	{
		return this.json == null ? null
				: json.getString(RecommendedItem.SUBTITLE);
	}

	public final String getImageLink()
	{
		return this.json == null ? null
				: json.getString(RecommendedItem.IMAGE_LINK);
	}

	public static final String PRODUCT_ID = "product_id";
	public static final String NAME = "product_name";
	public static final String SUBTITLE = "subtitle";
	public static final String IMAGE_LINK = "img_link";
}
