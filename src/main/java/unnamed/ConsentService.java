package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.localization.otLocalizedString;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one consent service read from JSON: its id, version, localized name, publisher and
 * purpose, its lookup key, and the group that contains it. preferred_value starts as true and is
 * overwritten only when the JSON has that field. Equality compares ids alone, so two services with
 * the same id are equal whatever else differs.
 */
public class ConsentService extends ComparableObject {
    private boolean preferredValue = true;
    String id;
    long version;
    private otLocalizedString name;
    private otLocalizedString publisher;
    private otLocalizedString purpose;
    public String key;
    ConsentGroup group;

    public ConsentService(JsonObjectValue obj, ConsentGroup group) {
        if (obj == null) throw new otArgumentNullException("json");

        this.id = obj.getString("id");
        this.version = obj.getLong("version");
        this.name = otLocalizedString.WithJson(obj.getField("name"));
        this.publisher = otLocalizedString.WithJson(obj.getField("publisher"));
        this.purpose = otLocalizedString.WithJson(obj.getField("purpose"));
        this.key = obj.getString("key");
        this.group = group;

        // Testing for the field first keeps the true default when the key is absent, instead of
        // taking getBoolean's result for a missing field.
        if (obj.getField("preferred_value") != null) {
            this.preferredValue = obj.getBoolean("preferred_value");
        }
    }

    public final String getName(){
        return this.name == null ? null : this.name.GetString();
    }

    public final String getPublisher(){
        return this.publisher == null ? null : this.publisher.GetString();
    }

    public final String getKey(){
        return this.key;
    }

    public final String getPurpose(){
        return this.purpose == null ? null : this.purpose.GetString();
    }

    public final boolean isPreferredValue(){
        return this.preferredValue;
    }

    @Override
    public boolean IsEqual(ComparableObject rhs){
        ConsentService that = ComparableObject.asType(rhs, ConsentService.class);
        // A non-ConsentService argument makes asType return null, which gives false; two null ids
        // count as equal.
        return  that == null ? false : (this.id == that.id || StringUtils.equals(this.id, that.id));
    }
}
