/*
 * Keeps ComparableObject elements in an ArrayList and adds bounds-checked indexed access, joining
 * into text, equality and identity searches, shallow copies, JSON conversion and typed arrays.
 * Equality searches call IsEqual on each stored element, and both joins call ToOTString on the
 * elements.
 */
package unnamed;

import core.otFoundation.util.otArrayIndexOutOfBoundsException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PcList<T extends ComparableObject> extends ComparableObject implements Iterable<T>, JsonConvertible
	{
		public List<T> items = new ArrayList<T>();

		public PcList(TypedArray2<T> items)
			{
				this((T[])items.items);
			}

		public PcList(T[] items)
			{
				// Copies elements straight into items, so nulls in the array are kept, unlike with
				// add.
				for (int i = 0; i < items.length; i++)
					this.items.add(items[i]);
			}

		public final int size()
			{
				return items.size();
			}

		public final int getCount()
			{
				return items.size();
			}

		/**
		 * Appends the item; null is ignored, as in SortableList.
		 */
		public void add(T item)
			{
				if (item != null)
					items.add(item);
			}

		public final T get(long index)
			{
				return getAt(index);
			}

		public final T getAt(long index)
			{
				// The long index is narrowed to int first; an index outside 0 to size()-1 throws,
				// so last() on an empty list throws too.
				int i = (int)index;
				if (i < 0 || i >= size())
					throw new otArrayIndexOutOfBoundsException(this, i);
				return items.get(i);
			}

		public final T last()
			{
				return getAt(size() - 1);
			}

		public static <U extends ComparableObject> PcList<U> single(U obj)
			{
				PcList<U> pcList = new PcList<U>();
				if (obj != null)
					pcList.items.add(obj);
				return pcList;
			}

		public final OTString joinChars(char delim)
			{
				MutableString result = new MutableString(256);
				int len = size();
				for (int i = 0; i < len; ++i)
					{
						// The delimiter is added only once text exists, so items "" and "b" give
						// "b", while join(",") gives ",b".
						if (result.buffer.length() > 0)
							result.appendChar(delim);
						result.appendOtString(getAt(i).ToOTString());
					}

				return result.ToOTString();
			}

		public final OTString join(String delim)
			{
				MutableString result = new MutableString(256);
				int len = size();
				for (int i = 0; i < len; ++i)
					{
						if (i > 0)
							result.appendString(delim);
						result.appendOtString(getAt(i).ToOTString());
					}

				return result.ToOTString();
			}

		@Override
		public OTString ToOTString() { return join(", "); }

		public final <U extends ComparableObject> SortableList<U> toObjectList()
			{
				SortableList<U> result = new SortableList<U>();
				for (int i = 0; i < size(); ++i)
					result.add((U)getAt(i));
				return result;
			}

		public final SortableList<T> toSqList()
			{
				return toObjectList();
			}

		public final PcList<T> toManagedList()
			{
				return copy();
			}

		public final PcList<T> getAll()
			{
				return copy();
			}

		/**
		 * Shallow copy: the new list holds the same element objects, so changes to an element show
		 * in both lists.
		 */
		public final <U extends ComparableObject> PcList<U> copy()
			{
				if (items == null)
					return null;

				PcList<U> result = new PcList<U>();

				for (int i = 0; i < items.size(); ++i)
					result.items.add((U)items.get(i));
				return result;
			}

		public final int indexOfEqual(T item)
			{
				for (int i = 0; i < size(); i++)
					{
						// Calls IsEqual on the stored element rather than on item, so the stored
						// element's rules decide the match.
						if (getAt(i).IsEqual(item))
							return i;
					}

				return -1;
			}

		// reference comparison
		public final boolean containsIdentity(T item)
			{
				if (items == null) return false;

				for (int i = 0; i < size(); i++)
					{
						if (getAt(i) == item)
							return true;
					}

				return false;
			}

		public final boolean contains(T item)
			{
				return containsEqual(item);
			}

		public final boolean containsEqual(T item)
			{
				for (int i = 0; i < size(); i++)
					{
						if (getAt(i).IsEqual(item))
							return true;
					}

				return false;
			}

		// factory methods

		public static <U extends ComparableObject> PcList<U> of(Collection<U> items)
			{
				PcList<U> r = new PcList<U>();
				// Copies the collection into a new ArrayList, keeping its order and any nulls.
				r.items = new ArrayList<U>();
				r.items.addAll(items);
				return r;
			}

		@Override
		public JsonValue ToJsonValue()
			{
				JsonArrayValue r = new JsonArrayValue();

				int len = size();
				for (int i = 0; i < len; ++i)
					{
						// Elements that are not JsonConvertible are left out rather than written
						// as null.
						JsonConvertible item = asType(items.get(i), JsonConvertible.class);
						if (item != null) r.add(item.ToJsonValue());
					}
				return r;
			}

		public PcList() { ; }

		@Override
		public Iterator<T> iterator()
			{
				return items.iterator();
			}

		public final T[] toArray()
			{
				// The array type is the nearest class shared by all elements; an empty list gives
				// an empty ComparableObject array.
				Class<?> type = items.isEmpty() ? ComparableObject.class : items.get(0).getClass();
				// Climbs from the first element's class until every non-null element fits, so
				// elements of B and C that both extend A give an A array.
				for (T item : items)
					while (item != null && !type.isInstance(item))
						type = type.getSuperclass();
				return (T[])items.toArray((T[])Array.newInstance(type, items.size()));
			}
	}
