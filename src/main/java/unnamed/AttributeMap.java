package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A dictionary of engine objects. Text keys (String, OTString, MutableString) are one key space:
 * they are stored as OTString, so "a" and new OTString("a") find the same entry; whole numbers are
 * stored as LongValue. Other keys are matched by IsEqual. keys() and values() come in key order:
 * number keys first by value, then text keys by text, then other keys in insertion order.
 */
public class AttributeMap extends ComparableObject implements JsonConvertible
{
	private final Map<ComparableObject, ComparableObject> map;

	public AttributeMap()
	{
		this.map = new LinkedHashMap<ComparableObject, ComparableObject>();
	}

	public AttributeMap(int capacity)
	{
		this.map = new LinkedHashMap<ComparableObject, ComparableObject>(capacity);
	}

	/**
	 * Builds a map from a JSON object: each field becomes a text key whose value is the field's
	 * value (toValue()).
	 */
	public static AttributeMap fromJsonObject(JsonObjectValue json)
	{
		if (json == null) return null;
		AttributeMap result = new AttributeMap();
		for (OTString key : json.keys())
		{
			JsonValue field = json.getField(key.value);
			result.put(key, field == null ? null : field.toValue());
		}
		return result;
	}

	private static ComparableObject toKey(Object key)
	{
		if (key == null) return null;
		if (key instanceof OTString) return (OTString) key;
		if (key instanceof TextSequence) return new OTString(((TextSequence) key).toString2());
		if (key instanceof String) return new OTString((String) key);
		if (key instanceof Number) return new LongValue(((Number) key).longValue());
		return (ComparableObject) key;
	}

	// -------------------------------------------------------------------------
	// Access
	// -------------------------------------------------------------------------

	public final synchronized ComparableObject put(String key, ComparableObject value)
	{
		return this.map.put(toKey(key), value);
	}

	public final synchronized ComparableObject put(String key, String value)
	{
		return this.map.put(toKey(key), value == null ? null : new OTString(value));
	}

	public final synchronized ComparableObject put(ComparableObject key, ComparableObject value)
	{
		return this.map.put(toKey(key), value);
	}

	public final synchronized ComparableObject get(String key)
	{
		return this.map.get(toKey(key));
	}

	public final synchronized ComparableObject get(ComparableObject key)
	{
		return this.map.get(toKey(key));
	}

	public final synchronized ComparableObject get(long key)
	{
		return this.map.get(new LongValue(key));
	}

	public final ComparableObject getAttribute(String key)
	{
		return get(key);
	}

	public final ComparableObject getValue(String key)
	{
		return get(key);
	}

	public final synchronized boolean containsKey(String key)
	{
		return this.map.containsKey(toKey(key));
	}

	public final synchronized boolean containsKey(ComparableObject key)
	{
		return this.map.containsKey(toKey(key));
	}

	public final synchronized ComparableObject remove(String key)
	{
		return this.map.remove(toKey(key));
	}

	public final synchronized ComparableObject remove(ComparableObject key)
	{
		return this.map.remove(toKey(key));
	}

	public final synchronized void clear()
	{
		this.map.clear();
	}

	public final synchronized int size()
	{
		return this.map.size();
	}

	/**
	 * The keys in key order, in a new list.
	 */
	public final synchronized SortableList<ComparableObject> keys()
	{
		SortableList<ComparableObject> keys = new SortableList<ComparableObject>();
		keys.items.addAll(this.map.keySet());
		Collections.sort(keys.items, KEY_ORDER);
		return keys;
	}

	public final SortableList<ComparableObject> getKeys()
	{
		return keys();
	}

	/**
	 * The values in the order of their keys, in a new list.
	 */
	public final synchronized SortableList<ComparableObject> values()
	{
		SortableList<ComparableObject> values = new SortableList<ComparableObject>();
		for (ComparableObject key : keys())
		{
			values.items.add(this.map.get(key));
		}
		return values;
	}

	private static final Comparator<ComparableObject> KEY_ORDER = new Comparator<ComparableObject>()
	{
		private int rank(ComparableObject key)
		{
			return key instanceof LongValue ? 0 : key instanceof OTString ? 1 : 2;
		}

		@Override
		public int compare(ComparableObject a, ComparableObject b)
		{
			int ra = rank(a);
			int rb = rank(b);
			if (ra != rb) return ra < rb ? -1 : 1;
			if (ra == 0) return Long.compare(((LongValue) a).getValue(), ((LongValue) b).getValue());
			if (ra == 1) return ((OTString) a).value.compareTo(((OTString) b).value);
			return 0;
		}
	};

	// -------------------------------------------------------------------------
	// Parsing
	// -------------------------------------------------------------------------

	/**
	 * Reads "key:value" pairs separated by '|' (or by the given separators), e.g.
	 * "|ProdId:12|BlockHash:ab3". Whole-number values are stored as LongValue, other values as
	 * OTString. Pieces without a key separator are skipped.
	 */
	public final void parse(OTString text, String pairSeparator, String keyValueSeparator)
	{
		putPairs(text, pairSeparator == null ? "|" : pairSeparator, keyValueSeparator == null ? ":" : keyValueSeparator, true);
	}

	/**
	 * Reads pairs such as "a=1&b=2" (with the given separators) and stores each value as OTString.
	 */
	public final void splitAndPut(OTString text, String pairSeparator, String keyValueSeparator)
	{
		putPairs(text, pairSeparator, keyValueSeparator, false);
	}

	private void putPairs(OTString text, String pairSeparator, String keyValueSeparator, boolean typedValues)
	{
		if (text == null || text.value == null) return;
		for (OTString pair : text.splitLiteral(pairSeparator))
		{
			int split = pair.value.indexOf(keyValueSeparator);
			if (split <= 0) continue;
			String key = pair.value.substring(0, split);
			String value = pair.value.substring(split + keyValueSeparator.length());
			ComparableObject typed = null;
			if (typedValues && value.matches("-?\\d{1,18}"))
			{
				typed = new LongValue(Long.parseLong(value));
			}
			put(key, typed != null ? typed : new OTString(value));
		}
	}

	// -------------------------------------------------------------------------
	// JSON
	// -------------------------------------------------------------------------

	/**
	 * A JSON object with a field per text of a key; values that cannot give JSON are left out.
	 */
	@Override
	public JsonValue ToJsonValue()
	{
		JsonObjectValue result = new JsonObjectValue();
		PcList<ComparableObject> keys = keys();
		for (ComparableObject key : keys)
		{
			JsonConvertible value = asType(get(key), JsonConvertible.class);
			if (value != null) result.putValue(key.ToOTString().value, value.ToJsonValue());
		}
		return result;
	}
}
