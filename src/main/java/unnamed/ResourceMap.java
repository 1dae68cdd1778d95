/*
 * Pairs two keys with an attribute map of string values; put stores a value, and get turns a plain
 * string into an OTString before the lookup.
 */
package unnamed;

public class ResourceMap extends ComparableObject
{
	protected OTString baseKey;
	protected OTString valueKey;
	protected AttributeMap map;

	public ResourceMap(String key)
	{
		// With one key, baseKey stays null and the given key becomes valueKey.
		this(null, OTString.fromString(key));
	}

	public ResourceMap(OTString key, OTString value)
	{
		baseKey = key;
		valueKey = value;
		map = new AttributeMap();
	}

	public final AttributeMap getMap() { return map; }

	public final void put(OTString key, OTString value)
	{
		map.put(key, value);
	}

	public final OTString get(String key)
	{
		OTString stringKey = OTString.fromString(key);
		return ComparableObject.<OTString>asType(map.get(stringKey),OTString.class);
	}

	public final OTString getBaseKey() { return baseKey; }

	public final OTString getValueKey() { return valueKey; }
}
