package unnamed;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TypedArray2<T> extends ComparableObject implements IndexedIterable<T> {
    private static final Map<Class, Object> DEFAULT_VALUES;
    public final Class elementType;
    public final int length;
    public final T[] items;

    public static <T> TypedArray2<T> newArray(Class class_, int size) {
        return new TypedArray2<>(class_, size);
    }

    public static <T> TypedArray2<T> fromArray(Class class_, T[] array, int size, boolean directReference) {
        return new TypedArray2<>(class_, array, size, directReference);
    }

    public static <T> TypedArray2<T> of(Class class_, T... items) {
        return new TypedArray2<>(class_, items);
    }

    /**
     * An array of values of any kind, such as the bind arguments of a query: of(bookId, "title").
     */
    public static TypedArray2<Object> of(Object... items) {
        return new TypedArray2<Object>(Object.class, items);
    }

    public static <T> TypedArray2<T> copyOf(Class class_, IndexedIterable<T> iterable) {
        return new TypedArray2<>(class_, iterable);
    }

    public TypedArray2(Class class_, int size) {
        this.elementType = class_;
        this.length = size;
        this.items = (T[])(Object[])Array.newInstance(class_, size);
        this.fillDefaults();
    }

    public TypedArray2(Class class_, T... items) {
        this(class_, items, items.length, false);
    }

    public TypedArray2(Class class_, T[] array, int size, boolean directReference) {
        this.elementType = class_;
        if (directReference) {
            this.items = (T[])(Object[])Array.newInstance(class_, size);
            this.length = size;
            if (array != null) {
                System.arraycopy(array, 0, this.items, 0, size);
            } else {
                this.fillDefaults();
            }
        } else if (array == null) {
            this.items = (T[])(Object[])Array.newInstance(class_, 0);
            this.length = 0;
        } else {
            this.items = array;
            this.length = array.length;
        }

    }

    private TypedArray2(Class class_, IndexedIterable<T> source) {
        this.elementType = class_;
        this.length = source.Length();
        this.items = (T[])(Object[])Array.newInstance(class_, this.length);
        int i = 0;
        if (source instanceof TypedArray2) {
            System.arraycopy(((TypedArray2)source).items, 0, this.items, 0, this.length);
        } else {
            Iterator<T> it = source.iterator();

            while(it.hasNext()) {
                T item = it.next();
                this.items[i] = item;
                ++i;
            }
        }

    }

    private void fillDefaults() {
        if (DEFAULT_VALUES.containsKey(this.elementType)) {
            T defaultValue = (T)DEFAULT_VALUES.get(this.elementType);
            int i = 0;

            for(int len = this.items.length; i < len; ++i) {
                this.items[i] = defaultValue;
            }
        }

    }

    @Override
    public int Length() {
        return this.length;
    }

    @Override
    public T GetAt(long index) {
        return this.items[(int)index];
    }

    public final void setAt(long index, T val) {
        this.items[(int)index] = val;
    }

    public final boolean contains(T val) {
        List<T> list = Arrays.asList(this.items);
        return list.contains(val);
    }

    public final void copyFrom(TypedArray2<T> source) {
        this.copyRange(source, 0, 0, Math.min(this.Length(), source.Length()));
    }

    public final void copyRange(TypedArray2<T> source, int sourceOffset, int targetOffset, int length) {
        System.arraycopy(source.items, sourceOffset, this.items, targetOffset, length);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayIterator<>(this.items);
    }

    static {
        DEFAULT_VALUES = new HashMap<Class, Object>() {
            {
                this.put(Integer.class, 0);
                this.put(Long.class, Long.valueOf(0L));
                this.put(Byte.class, (byte)0);
                this.put(Character.class, '\u0000');
                this.put(Double.class, 0.0D);
                this.put(Float.class, 0.0F);
                this.put(Short.class, (short)0);
                this.put(Boolean.class, false);
            }
        };
    }

    // After DEFAULT_VALUES, which the constructor reads.
    public static final TypedArray2<Object> EMPTY = new TypedArray2<Object>(Object.class, 0);

    static final class ArrayIterator<U> implements Iterator<U> {
        private int index = -1;
        private final U[] items;

        public ArrayIterator(U[] items) {
            this.items = items;
        }

        @Override
        public final boolean hasNext() {
            return this.index + 1 < this.items.length;
        }

        @Override
        public final U next() {
            return this.items[++this.index];
        }
    }
}
