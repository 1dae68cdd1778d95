/*
 * Base for book sources that wrap a storage item, which must not be null; getKey gives its name
 * and getTag its path, and subclasses cannot override either.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public abstract class BookSource extends ComparableObject implements SettingsSource
{
	protected StorageItem2 item;

	public BookSource(StorageItem2 item)
	{
		if(item == null)
		{
			throw new otArgumentNullException("item");
		}
		this.item = item;
	}

	@Override
	public final String getKey() { return item.getName(); }
	@Override
	public final String getTag() { return item.getPath(); }
}
