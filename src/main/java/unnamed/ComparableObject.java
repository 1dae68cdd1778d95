/*
 * Base class giving identity semantics: equals and IsEqual compare references, hashCode and
 * GetHash come from Object.hashCode, and toString prints "#" plus that hash through ToOTString.
 * CompareToObject always throws otIncomparableException, so a subclass that needs ordering must
 * override it.
 */
package unnamed;

import core.otFoundation.util.otIncomparableException;

public class ComparableObject implements Listener, Matchable
{
	
	public int Compare(Object other)
	{
		return 0;
	}
	
	public long CompareToObject(Matchable other)
	{
		return this.CompareToObject(other, (String)null);
	}
	
	@Override
	public boolean CanCompare(Matchable other, String comparison)
	{
		return other instanceof ComparableObject && comparison == null;
	}
	
	public long CompareToObject(Matchable other, String comparison)
	{
		throw new otIncomparableException(getClass().getName(),null,null,comparison);
	}
	
	public OTString ToOTString()
	{
		return new OTString(String.format("#%d", this.GetHash()));
	}
	
	@Override
	public String toString()
	{
		return this.ToOTString().toString();
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Routes equality for ComparableObject arguments to IsEqual, so overriding IsEqual changes
		// equals too.
		return other instanceof ComparableObject
			? IsEqual((ComparableObject)other)
			: super.equals(other);
	}
	
	public boolean IsEqual(ComparableObject object)
	{
		return this == object;
	}
	
	@Override
	public int hashCode()
	{
		return (int)GetHash();
	}
	
	public long GetHash()
	{
		return GetHash(0);
	}
	
	public long GetHash(long seed)
	{
		return super.hashCode();
	}
	
	/**
	 * Cast an object to a specified type, if possible.
	 */
	public static<T> T asType(Object value, Class<T> asClass)
	{
		// Returns null when value is null or is not an instance of asClass.
		return (asClass.isInstance(value) ? asClass.cast(value) : null);
	}
	
	/**
	 * The destination comes first, which is the reverse of System.arraycopy's argument order.
	 */
	public static void arrcpy(final Object des, final int des_offset, final Object src, final int src_offset, final int length)
	{
		System.arraycopy(src, src_offset, des, des_offset, length);
	}
	
	public static void arrcpy(final Object des, final Object src, final int length)
	{
		System.arraycopy(src, 0, des, 0, length);
	}
	
	public void HandleNotification(ComparableObject invoker, String notification, ComparableObject eventData)
	{
	}
	
	protected long mHashedValue;
}
