/*
 * Fetches the featured rows from the featured-plans service and wraps each usable row object,
 * exposing its title, tag id, a numeric type code and its template items. fetchFeatured walks the
 * response's featured array; rows of type my_devotionals get their elements array rebuilt from
 * DailyReadingManager's days before the filter runs, and every row is kept only if it has a
 * non-empty type and a non-empty elements array. Templates come from buildTemplates through a
 * Lazy2 wrapper, and equality compares tag id, decoded title and the templates in order.
 */
package unnamed;

import core.otBook.library.otLibrary;

import org.apache.commons.lang3.StringUtils;

public class FeaturedRow extends JsonModel implements Equatable {
    /**
     * Wraps buildTemplates; getTemplates reads the result through Lazy2.get.
     */
    private Lazy2<TypedArray2<TemplateItem>> lazyTemplates;

    @Override
    public boolean Equals(Object other) {
        return isSameFeatured((FeaturedRow) other);
    }

    private FeaturedRow(JsonObjectValue json) {
        super(json);
        final FeaturedRow self = this;
        lazyTemplates = new Lazy2<TypedArray2<TemplateItem>>(() -> self.buildTemplates());
    }

    /**
     * Turns the row's elements array into TemplateItem objects in order; a null data object or a
     * missing array gives an empty array, and entries that are not JSON objects are skipped, so
     * indices can shift.
     */
    private TypedArray2 buildTemplates() {
        TypedList<TemplateItem> templates = new TypedList<TemplateItem>(TemplateItem.class);
        if (data == null) return templates.CreateArray();
        JsonArrayValue src = data.getArray("elements");
        if (src == null) return templates.CreateArray();
        for (int i = 0; i < src.array.length(); i++) {
            JsonObjectValue item = src.getObject(i);
            if (item != null) {
                templates.Append(new TemplateItem(item));
            }
        }
        return templates.CreateArray();
    }

    /**
     * Never returns null: a null or non-object response, or one without a featured array, gives an
     * empty array. Each item is first prepared by its type, then kept or dropped by the filter at
     * the end of the loop.
     */
    public static TypedArray2<FeaturedRow> fetchFeatured() {
		JsonValue raw = requestJson(OTString.fromString(ServiceUrls.featuredPlansUrl()));
		TypedList<FeaturedRow> rows = new TypedList<FeaturedRow>(FeaturedRow.class);
		JsonObjectValue root = ComparableObject.asType(raw, JsonObjectValue.class);
		if (root == null) return rows.ToArray();
		JsonArrayValue featured = root.getArray("featured");
		if (featured == null) return rows.ToArray();
		for (int j = 0; j < featured.array.length(); j++) {
			JsonObjectValue item = featured.getObject(j);
			if (item == null) continue;
            String type = item.getString("type");

            // The == check is only an identity shortcut; StringUtils.equals does the real
            // comparison, and a null type matches none of the branches.
            if (type == "my_devotionals" || StringUtils.equals(type, "my_devotionals")) {
                TypedList<ReadingTemplateInfo> days = null;
                DailyReadingManager devotionalManager = DailyReadingManager.getInstance();
                IndexedIterable<ReadingTemplateInfo> rawDays = devotionalManager.getDays();
                if (rawDays != null) {
                    days = new TypedList<ReadingTemplateInfo>(ReadingTemplateInfo.class);
                    // Keep only plans whose product is in the library and has content
                    for (int d = 0; d < rawDays.Length(); d++) {
                        ReadingTemplateInfo day = rawDays.GetAt(d);
						// Days with a non-positive getModifiedDate value are dropped; a positive
						// value is itself the product id looked up in the library.
						if (day.getModifiedDate() > 0L) {
                            long productId = day.getModifiedDate();
                            otLibrary library = otLibrary.getInstance();
                            LibraryDocument docFolder = library.getDocumentCached(productId);
                            if (docFolder != null && docFolder.hasContent()) {
                                days.Append(day);
                            }
                        }
                    }
                }
				// A my_devotionals row with no usable days is skipped entirely rather than kept
				// with the elements the server sent.
				if (days == null || days.Length() == 0) continue;
				// Build the row's elements from the user's own plans
				JsonArrayValue arrayValue = new JsonArrayValue();
				for(int k = 0; k < days.Length(); k++){
                    ReadingTemplateInfo temp = days.GetAt(k);
					JsonObjectValue objectValue = new JsonObjectValue();
					// Each element carries the template id via putLongAsString, the SQL name's
					// text as title, and a one-entry product_ids array holding the product id used
					// above; a day whose value is 345 gives product_ids ["345"].
					objectValue.putLongAsString("template_id", temp.getId());
					objectValue.putString("title", temp.getSqlName().value);
                    JsonArrayValue arrayValues = new JsonArrayValue();
                    arrayValues.addString(Long.toString(temp.getModifiedDate()));
                    objectValue.putArray("product_ids", arrayValues);
					arrayValue.addObject(objectValue);
				}
                // Replaces the server's elements, so the filter below and buildTemplates both see
                // the rebuilt list.
                item.putArray("elements", arrayValue);
            } else if (type == "devotional_plans" || StringUtils.equals(type, "devotional_plans")) {
                // These row types need no preparation.
            } else if (type == "tag_list" || StringUtils.equals(type, "tag_list")) {
            }

			JsonArrayValue plans = item.getArray("elements");
            // Every type, including tag_list, devotional_plans and unlisted ones, survives only
            // with a non-empty type and at least one element; a null type is always dropped here.
            boolean hasData = (type != null && type.length() > 0 && plans != null && plans.array.length() > 0);
			if(hasData){
				rows.Append(new FeaturedRow(item));
			}
		}
		return rows.ToArray();
	}

    public final String getTitle() {
        return getDecodedString("title");
    }

    public final long getTagId() {
        return data == null ? 0L : data.getLong("tag_id");
    }

    /**
     * Maps the raw type to a code: carousel 2, template_list 3, my_devotionals 1; null data, a
     * missing type or any other string such as tag_list gives 0.
     */
    public final int getTypeCode() {
        String v = data == null ? null : data.getString("type");
        if (v == null) return 0;
        if (v == "carousel" || StringUtils.equals(v, "carousel")) return 2;
        if (v == "template_list" || StringUtils.equals(v, "template_list")) return 3;
        if (v == "my_devotionals" || StringUtils.equals(v, "my_devotionals")) return 1;
        return 0;
    }

    public final TypedArray2<TemplateItem> getTemplates() {
        return lazyTemplates.get();
    }

    @Override
    public boolean IsEqual(ComparableObject other) {
        return isSameFeatured(ComparableObject.asType(other, FeaturedRow.class));
    }

    /**
     * Rows match when tag ids are equal, decoded titles are equal (two null titles count as
     * equal), and both template arrays have the same length with pairwise isSameTemplate matches;
     * the same templates in a different order make the rows unequal.
     */
    private boolean isSameFeatured(FeaturedRow other) {
        if (other == null) return false;
        if (other == this) return true;
        if (other.getTagId() != getTagId()) return false;
        if (other.getDecodedString("title") != getDecodedString("title") && !StringUtils.equals(other.getDecodedString("title"), getDecodedString("title"))) return false;
        TypedArray2<TemplateItem> mine = getTemplates();
        TypedArray2<TemplateItem> theirs = other.getTemplates();
        if (mine.Length() != theirs.Length()) return false;
        for (int i = 0; i < mine.Length(); i++) {
            if (!mine.GetAt(i).isSameTemplate(theirs.GetAt(i))) return false;
        }
        return true;
    }
}
