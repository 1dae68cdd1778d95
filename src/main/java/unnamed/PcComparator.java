/*
 * Adapts ComparableObject ordering to java.util.Comparator: it delegates to a TypedComparator when
 * one is given, and otherwise to the first element's CompareToObject, which is the path DEFAULT
 * takes.
 */
package unnamed;

import java.util.Comparator;

public final class PcComparator<T> implements Comparator
	{
		public final static PcComparator DEFAULT = new PcComparator();

		private TypedComparator<?> impl;

		public PcComparator(TypedComparator<T> impl)
			{
				this.impl = impl;
			}

		public PcComparator()
			{
				impl = null;
			}

		@Override
		public final int compare(Object objectA, Object objectB)
			{
				ComparableObject entityA = (ComparableObject) objectA;
				ComparableObject entityB = (ComparableObject) objectB;
				if (impl != null)
					return ((TypedComparator<ComparableObject>)impl).compareItems(entityA, entityB);
				return (int)entityA.CompareToObject(entityB);
			}
	}
