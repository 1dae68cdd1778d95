/*
 * A template summary that also carries its related templates and a publisher, loaded from the
 * reading-template details service.
 */
package unnamed;

public final class TemplateDetail extends TemplateSummary {
    public Lazy2<TypedArray2<TemplateSummary>> lazyRelated;

	public TemplateDetail(JsonObjectValue json) {
        super(json);
        TemplateDetail self = this;
        lazyRelated = new Lazy2<TypedArray2<TemplateSummary>>(self::buildRelated);
    }

    /**
     * Non-object entries are skipped and a missing array gives an empty result.
     */
    private TypedArray2 buildRelated() {
		TypedList<TemplateSummary> related = new TypedList<TemplateSummary>(TemplateSummary.class);
        if (data == null) return related.CreateArray();
        JsonArrayValue src = data.getArray("related_templates");
        if (src == null) return related.CreateArray();
        for (int i = 0; i < src.array.length(); i++) {
            JsonObjectValue item = src.getObject(i);
            if (item != null) {
                related.Append(new TemplateSummary(item));
            }
        }
        return related.CreateArray();
    }

    /**
     * Moves the response's top-level related_templates array into the template object so
     * buildRelated finds it under data. A null or non-object response, or one without a template
     * object, still returns a TemplateDetail, with null data and no related templates.
     */
    public static TemplateDetail fetchWithRelated(long templateId, int limit) {
        JsonObjectValue root = ComparableObject.asType(requestJson(OTString.fromString(ServiceUrls.readingTemplateDetailsUrl(templateId, limit))), JsonObjectValue.class);
        JsonObjectValue template = root == null ? null : root.getObject("template");
        JsonArrayValue related = root == null ? null : root.getArray("related_templates");
        // Attach the related templates to the template so they load lazily with it
        if (template != null && related != null) {
            template.putArray("related_templates", related);
        }
        return new TemplateDetail(template);
    }

    public final String getPublisher() {
        return getDecodedString("publisher");
    }
}
