/*
 * Model for one reading template, identified by template_id and title; fetchTemplates runs a plan
 * search and wraps each object of the response's templates array. Two summaries are equal when
 * their ids match and their decoded titles match, with two null titles counting as a match.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class TemplateSummary extends JsonModel implements Equatable {
    @Override
    public boolean Equals(Object other) {
        return isSameTemplate((TemplateSummary) other);
    }

    public TemplateSummary(JsonObjectValue json) {
        super(json);
    }

	/**
	 * encodedQuery is hex-encoded text, decoded before the search URL is built. A missing or
	 * non-object response gives an empty array, and null entries are skipped.
	 */
	public static TypedArray2<TemplateSummary> fetchTemplates(String encodedQuery) {
		// The decoded bytes are turned back into text with ToOTString before searchPlansUrl builds
		// the request URL.
		JsonObjectValue root = ComparableObject.asType(requestJson(OTString.fromString(ServiceUrls.searchPlansUrl(Base64Codec.decode(OTString.fromString(encodedQuery)).ToOTString().value))), JsonObjectValue.class);
		JsonArrayValue templates = root == null ? null : root.getArray("templates");
		TypedList<TemplateSummary> tempResult = new TypedList<TemplateSummary>(TemplateSummary.class);
		if (templates == null || templates.array.length() == 0) {
			return tempResult.ToArray();
		}
		for (int i = 0; i < templates.array.length(); i++) {
			JsonObjectValue item = templates.getObject(i);
			if (item != null) {
				tempResult.Append(new TemplateSummary(item));
			}
		}
		return tempResult.ToArray();
	}

    /**
     * 0 when data is null, so two data-less summaries agree on id.
     */
    public final long getTemplateId() {
        return data == null ? 0L : data.getLong("template_id");
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        return isSameTemplate(ComparableObject.asType(other, TemplateSummary.class));
    }

    /**
     * The id check comes first; titles are then compared through getDecodedString on both sides,
     * so both go through the same decoding and trimming.
     */
    public final boolean isSameTemplate(TemplateSummary other) {
        if (other == null) return false;
        if (other == this) return true;
        if (other.getTemplateId() != getTemplateId()) return false;
        return (other.getDecodedString("title") == getDecodedString("title") || StringUtils.equals(other.getDecodedString("title"), getDecodedString("title")));
    }
}
