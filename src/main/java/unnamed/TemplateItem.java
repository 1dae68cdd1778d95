/*
 * TemplateSummary subtype used for the entries of FeaturedRow elements.
 */
package unnamed;

public class TemplateItem extends TemplateSummary {
    public TemplateItem(JsonObjectValue json) {
        super(json);
    }
}
