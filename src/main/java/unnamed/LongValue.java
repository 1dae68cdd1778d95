package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.util.otIncomparableException;

import java.util.Random;

/**
 A wrapper type around longs to allow them to be objects.
 */
@SuppressWarnings ("serial")
public class LongValue extends ComparableObject implements JsonConvertible
{
    // A single static lock, so calls that take it run one at a time across all instances.
    static Object LOCK = new Object();

    /**
     The value of this LongValue.
     */
    protected long value;

    /**
     The value itself; callers test it for a set (positive) id.
     */
    public final long hasValue()
    {
        return this.value;
    }

    public final long getValue()
    {
        return this.value;
    }

    public final void setValue(long value)
    {
        this.value = value;
        this.mHashedValue = 0;
    }

    public static LongValue of(long value)
    {
        return new LongValue(value);
    }

    public LongValue()
    {
        this.value = 0;
        this.mHashedValue = 0;
    }

    public LongValue(long aValue)
    {
        this.value = aValue;
        this.mHashedValue = 0;
    }

    // The byte argument is not read, so the result matches LongValue(long).
    public LongValue(long aValue, byte unused)
    {
        this.value = aValue;
        this.mHashedValue = 0;
    }

    public static long parse(String value)
    {
        return StringUtil.parseLeadingLong(new OTString(value).value);
    }

    public static LongValue asLongValue(long val)
    {
        return new LongValue(val);
    }

    /**
     Creates a LongValue wrapping the given long.

     @return A new LongValue with the given long value
     */
    public static LongValue create(long val)
    {
        return new LongValue(val);
    }

    /**
     Object id for an int id: the int widened (sign-extended) to 64 bits.
     */
    public static long toObjectId(int id)
    {
        return id;
    }

    /**
     Combines a long value with a seed into a hash code.

     @result The combined hash code.
     */
    public static long combineHash(long value, long seed)
    {
        // Long.hashCode folds the two 32-bit halves into an int, which is sign-extended here. This
        // matches the IntValue and DoubleValue formula with the arguments swapped. For value 5:
        // seed 0 gives 5, and seed 1 gives 397 ^ 5 = 392.
        long buster = new Long(value).hashCode();
        return (buster ^ (seed * 397));
    }

    @Override
    public OTString ToOTString()
    {
        return OTString.fromLong(this.value);
    }

    @Override
    public long GetHash()
    {
        return this.GetHash(0);
    }

    @Override
    public long GetHash(long hashOfChild)
    {
        long hashCode;
        // The cache is only read or written when no child hash is given. A stored 0 means "not
        // computed", so a value hashing to 0 (such as 0) is recomputed on every call.
        if (hashOfChild == 0 && mHashedValue != 0)
        {
            hashCode = mHashedValue;
        }
        else
        {
            hashCode = combineHash(this.value, hashOfChild);
            if (hashOfChild == 0 && mHashedValue == 0)
            {
                mHashedValue = hashCode;
            }
        }
        return hashCode;
    }

    @Override
    public boolean IsEqual(ComparableObject other)
    {
        boolean isSame = false;

        // Only another LongValue can be equal. When asType gives null, the result is false, even
        // for an IntValue holding the same number.
        LongValue intval = ComparableObject.asType(other, LongValue.class);
        if (intval != null)
        {
            isSame = intval.value == this.value ? true : false;
        }

        return isSame;
    }

    public static long nextDeviceId(int deviceId)
    {
        synchronized (LOCK)
        {
            return otDevice.getInstance().getCurrentTime();
        }
    }

    private static final Random RANDOM = new Random();

    /**
     * Generates a new Id based on the current time and a random number.
     * The Id cannot be assumed unique across devices.
     * Access is synchronized for multi-threaded use.
     * @return A new Id based on the current time and a random number
     */

    public static long newId()
    {
        synchronized (LOCK)
        {
            // Seconds since the epoch fill the high 32 bits and a random int in [0,
            // Integer.MAX_VALUE) fills the low bits. Shift binds before OR. For example, second
            // 100 with random 7 gives (100 << 32) | 7 = 429496729607. Two ids from the same second
            // collide only if their random parts match.
            return (System.currentTimeMillis() / 1000) << 32 | RANDOM.nextInt(Integer.MAX_VALUE);
        }
    }

    /**
     Check if two objects can be compared.

     @param other        The other object.
     @param propertyName The property name; must be null.
     @return Boolean value indicating whether this object can be compared to the input <paramref name="other"/>.
     */
    @Override
    public boolean CanCompare(Matchable other, String propertyName)
    {
        // Both conditions are required: the other object must be a LongValue, and no property name
        // may be given.
        return other instanceof LongValue && propertyName == null;
    }

    /**
     Compare this object to another object that is the same type.

     @param other The other object.

     @return A negative integer if this object is less than the <paramref name="other"/>, 0 if they are equal, or a positive integer if this object is greater than <paramref name="other"/>.
     */
    @Override
    public long CompareToObject(Matchable other)
    {
        return this.CompareToObject(other, null);
    }

    /**
     Compare this object to another object that is the same type.

     @param other      The other object.
     @param memberName The member name, or null.
     @return A negative integer if this object is less than the <paramref name="other"/>, 0 if they are equal, or a positive integer if this object is greater than <paramref name="other"/>.
     */
    @Override
    public long CompareToObject(Matchable other, String memberName)
    {
        if (other == null)
        {
            // A null other cannot be ordered, so it raises otIncomparableException instead of
            // returning a value.
            throw new otIncomparableException(this.getClass().getName(), null, null, memberName);
        }

        // Both sides must accept the comparison, so the other object can also refuse.
        if (!this.CanCompare(other, memberName) || !other.CanCompare(this, memberName))
        {
            ComparableObject otherCentity = ComparableObject.asType(other, ComparableObject.class);
            throw new otIncomparableException(this.getClass().getName(), other.getClass().getName(), null, memberName);
        }

        LongValue otherLong = ComparableObject.asType(other, LongValue.class);
        return this.value - otherLong.value;
    }

    /**
     Converts this type to a JSON value.

     @return JSON representation of the implementing type.
     */
    @Override
    public JsonValue ToJsonValue()
    {
        return new JsonPrimitive(this.ToOTString().value);
    }
}
