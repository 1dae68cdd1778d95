/*
 * Holds an object through a weak reference, so it can still be collected.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class WeakHolder<T> extends ComparableObject{
	public final WeakReference<T> ref;
	
	public WeakHolder(T obj) {
		ref = new WeakReference<T>(obj);
	}
}
