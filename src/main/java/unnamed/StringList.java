package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A growable list of values (mostly strings), iterated in insertion order.
 */
public class StringList<T> extends ComparableObject implements Iterable<T> {

	public final List<T> items;

	public StringList(T[] initial) {
		this.items = new ArrayList<T>(Arrays.asList(initial));
	}

	public final void add(T item) {
		this.items.add(item);
	}

	@Override
	public Iterator<T> iterator() {
		return this.items.iterator();
	}
}
