/*
 * Builds a consent group from a parsed JSON object. It copies the group's id, version, localized
 * name and purpose, strictly-necessary flag and key. Each entry of the "services" array that
 * getObject returns as an object becomes a ConsentService that points back at this group. The
 * services are kept in the order they appear in the array.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.localization.otLocalizedString;

public class ConsentGroup extends ComparableObject {
    String id;
    long version;
    private otLocalizedString nameText;
    private otLocalizedString purposeText;
    public boolean strictlyNecessary;
    public String key;
    public IndexedIterable<ConsentService> services;

    public ConsentGroup(JsonObjectValue obj) {
        if (obj == null) throw new otArgumentNullException("json");

        // Read the high level properties.
        this.id = obj.getString("id");
        this.version = obj.getLong("version");
        this.nameText = otLocalizedString.WithJson(obj.getField("name"));
        this.purposeText = otLocalizedString.WithJson(obj.getField("purpose"));
        this.strictlyNecessary = obj.getBoolean("strictly_necessary");
        this.key = obj.getString("key");

        // Iterate all of the services in the group.
        TypedList<ConsentService> services = new TypedList(ConsentService.class);

        JsonArrayValue jsonServices = obj.getArray("services");
        // A missing "services" array is not an error; the group is still given a collection built
        // from the empty list.
        if (jsonServices != null) {
            for (int s = 0; s < jsonServices.array.length(); s++) {
                JsonObjectValue jsonService = jsonServices.getObject(s);
                if (jsonService != null) {
                    // Passing this lets each service refer back to its group, even though this
                    // group's services field is only assigned at the end of the constructor.
                    ConsentService service = new ConsentService(jsonService, this);
                    services.Append(service);
                }
            }
        }

        this.services = services.ToArray();
    }

    public final String getName(){
        return this.nameText.GetString();
    }

    public final String getPurpose(){
        return this.purposeText.GetString();
    }

    public final boolean isStrictlyNecessary(){
        return strictlyNecessary;
    }

    public final IndexedIterable<ConsentService> getServices(){
        return services;
    }

}
