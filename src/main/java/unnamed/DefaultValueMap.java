package unnamed;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 Simple wrapper class around Map that returns default values when queried if the requested value doesn't exist.
 */
@SuppressWarnings ("serial")
public class DefaultValueMap<TKey, TValue> extends ComparableObject implements Iterable<TKey>
{
    /**
     Set of default properties for each possible type value to return should a key be queried that has no value.
     */
    private static final Map<Class, Object> DEFAULTS = new HashMap<Class, Object>()
    {
        {
            // Keys are the boxed classes only. A map built with a primitive class such as
            // int.class, or any other type, gets null for missing keys. The boxed defaults are
            // immutable, so all callers can share them.
            this.put(Integer.class, 0);
            this.put(Long.class, 0L);
            this.put(Byte.class, (byte) 0);
            this.put(Character.class, (char) 0);
            this.put(Double.class, 0.0);
            this.put(Float.class, 0.0f);
            this.put(Short.class, (short) 0);
            this.put(Boolean.class, false);
        }
    };

    /**
     Type of value of the key-value pairs in this map.  Used as a key in the DEFAULTS table.
     */
    private final Class valueType;

    /**
     Underlying map for this object.
     */
    public final AbstractMap<TKey, TValue> map;

    @SuppressWarnings ("unchecked")
    public DefaultValueMap(Class valueType)
    {
        this.valueType = valueType;
        this.map = new HashMap<TKey, TValue>();
    }

    @SuppressWarnings ("unchecked")
    public DefaultValueMap(Class valueType, int capacity)
    {
        this.valueType = valueType;
        this.map = new HashMap<TKey, TValue>(capacity);
    }

    public DefaultValueMap(Class valueType, Comparator<? super TKey> comparer)
    {
        this.valueType = valueType;
        // Keys are ordered and matched by the comparer. A null comparer means natural ordering.
        this.map = new TreeMap<TKey, TValue>(comparer);
    }

    private DefaultValueMap(Class valueType, Map<TKey, TValue> other)
    {
        this.valueType = valueType;
        // Copies the entries, not the keys or values themselves. The copy is always a HashMap, so
        // a comparer-based map loses its ordering and its comparer's notion of key equality.
        this.map = new HashMap<TKey, TValue>(other);
    }

    /**
     Returns a new DefaultValueMap that has all the keys and values of this object.
     */
    public final DefaultValueMap<TKey, TValue> copy()
    {
        return new DefaultValueMap<TKey, TValue>(this.valueType, this.map);
    }

    /**
     Returns true if the underlying map has a value for the given key.
     */
    public final boolean containsKey(TKey key)
    {
        return this.map.containsKey(key);
    }

    /**
     Gets the value associated with the given key, or a default value for the type stored in this map.
     */
    public final TValue get(TKey key)
    {
        // containsKey is checked first, so a key stored with a null value returns null rather than
        // the default.
        if (this.containsKey(key))
        {
            return this.map.get(key);
        }
        else if (DEFAULTS.containsKey(this.valueType))
        {
            return (TValue) DEFAULTS.get(this.valueType);
        }
        return null;
    }
    /**
     Gets the value of a map keyed by Long.
     */
    @SuppressWarnings ("unchecked")
    public final TValue getByLong(long key)
    {
        return get((TKey) Long.valueOf(key));
    }


    /**
     Puts a value in this map.  Null keys are ignored.
     */
    public final void put2(TKey key, TValue value)
    {
        // Null values are still stored, and get then returns null for that key instead of the
        // default.
        if (key != null)
        {
            this.map.put(key, value);
        }
    }
    public final void put(TKey key, TValue value)
    {
        put2(key, value);
    }

    public final void putValue(TKey key, TValue value)
    {
        put2(key, value);
    }


    /**
     Removes a value.
     */
    public final void remove(TKey key)
    {
        // Removing a missing key does nothing. Afterwards, get returns the default again.
        this.map.remove(key);
    }

    /**
     Returns a version of the keys in this map that won't change, but that may not be current to the latest data within this map.

     @return Indexed iterable of the keys in this map.
     */
    public final IndexedIterable<TKey> snapshotKeys()
    {
        // toArray copies the keys as they are now. Later puts and removes do not show up, and for
        // a HashMap the order is not stable.
        return new IndexedArray<TKey>(this.map.keySet());
    }

    @Override
    public Iterator<TKey> iterator()
    {
        // A live view of the keys. Changing the map during iteration may throw
        // ConcurrentModificationException.
        return this.map.keySet().iterator();
    }

    /**
     <p> Iterator for arrays.</p>
     */
    static final class ArrayIterator<U> implements Iterator<U>
    {
        private final Object[] items;
        /**
         * Starts at -1 because next increments first, so the first call reads element 0.
         */
        private int index = -1;

        public ArrayIterator(Object[] items)
        {
            this.items = items;
        }

        @Override
        public final boolean hasNext()
        {
            return this.index + 1 < this.items.length;
        }

        @Override
        public final U next()
        {
            //noinspection unchecked
            return (U) this.items[++this.index];
        }
    }

    /**
     <p> Wrapper around arrays.</p>
     */
    static final class IndexedArray<U> implements IndexedIterable<U>
    {
        private final Object[] elements;

        public IndexedArray(Set<U> elements)
        {
            this.elements = elements.toArray();
        }

        @Override
        public final int Length()
        {
            return this.elements.length;
        }

        @Override
        public final U GetAt(long index)
        {
            //noinspection unchecked
            return (U) this.elements[(int) index];
        }

        @Override
        public final Iterator<U> iterator()
        {
            return new ArrayIterator<U>(this.elements);
        }
    }
}
