package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of objects: when full, putting a new entry drops the least recently used one.
 * Keys are matched by equals (for engine objects, IsEqual).
 */
public class ObjectCache extends ComparableObject {

	private static final int DEFAULT_CAPACITY = 128;

	private final LinkedHashMap<Object, ComparableObject> entries;

	public ObjectCache() {
		this(DEFAULT_CAPACITY);
	}

	public ObjectCache(final int capacity) {
		this.entries = new LinkedHashMap<Object, ComparableObject>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, ComparableObject> eldest) {
				return size() > capacity;
			}
		};
	}

	public final synchronized ComparableObject get(Object key) {
		return this.entries.get(key);
	}

	public final synchronized void put(Object key, ComparableObject value) {
		this.entries.put(key, value);
	}

	public final synchronized void remove(Object key) {
		this.entries.remove(key);
	}
}
