/*
 * Wraps the plans of one tag, fetched from the tag-plans service, and turns its templates array
 * into TemplateSummary objects through a Lazy2 wrapper.
 */
package unnamed;

public final class TemplateGroup extends JsonModel {
    public Lazy2<TypedArray2<TemplateSummary>> lazyTemplates;

    private TemplateGroup(JsonObjectValue json) {
        super(json);
		final TemplateGroup self = this;
        this.lazyTemplates = new Lazy2<TypedArray2<TemplateSummary>>(() -> self.buildTemplates());
    }

    /**
     * Non-object entries are skipped; null data or a missing array gives an empty result.
     */
    private TypedArray2 buildTemplates() {
        TypedList<TemplateSummary> templates = new TypedList<TemplateSummary>(TemplateSummary.class);
        if (this.data == null) return templates.CreateArray();
        JsonArrayValue src = this.data.getArray("templates");
        if (src == null) return templates.CreateArray();
        for (int i = 0; i < src.array.length(); i++) {
            JsonObjectValue item = src.getObject(i);
            if(item != null) {
                templates.Append(new TemplateSummary(item));
			}
        }
        return templates.CreateArray();
    }

    /**
     * Never returns null: a failed or non-object response produces a group with null data, whose
     * templates array is empty.
     */
    public static TemplateGroup fetchGroup(long tagId) {
        JsonObjectValue root = ComparableObject.asType(requestJson(OTString.fromString(ServiceUrls.tagPlansUrl(tagId))), JsonObjectValue.class);
        return new TemplateGroup(root);
    }
}
