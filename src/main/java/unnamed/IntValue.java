/*
 * Wraps an int as a ComparableObject with text, JSON, hashing and ordering. GetHash caches its
 * result in mHashedValue, where zero means nothing is cached, so changes to value must go through
 * setValue or the cached hash goes stale.
 */
package unnamed;

@SuppressWarnings ("serial")
public class IntValue extends ComparableObject implements JsonConvertible
{
    public int value;

    public final int getValue()
    {
        return this.value;
    }

    public final void setValue(int value)
    {
        this.value = value;
        // Clearing the cache makes the next GetHash recompute from the new value.
        this.mHashedValue = 0;
    }

    public static IntValue valueOf(int value)
    {
        return new IntValue(value);
    }

    public IntValue()
    {
        this.value = 0;
        this.mHashedValue = 0;
    }

    public IntValue(int aValue)
    {
        this.value = aValue;
        this.mHashedValue = 0;
    }

    @Override
    public long CompareToObject(Matchable other)
    {
        long diff = 0;
        IntValue intval = ComparableObject.asType(other, IntValue.class);
        if (intval != null)
        {
            // Widening before subtracting keeps the sign right: Integer.MIN_VALUE minus 1 gives
            // -2147483649 instead of wrapping to a positive number. A non-IntValue leaves diff at
            // 0.
            diff = (long) this.value - intval.value;
        }
        return diff;
    }

    @Override
    public OTString ToOTString()
    {
        MutableString builder = new MutableString();
        builder.appendInt(this.value);
        return builder.ToOTString();
    }

    public static int parse(String value)
    {
        return new OTString(value).toLong();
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
        // Only the root call (hashOfChild 0) reads and fills the cache; value 0 hashes to 0, so it
        // is recomputed every time.
        if (hashOfChild == 0 && mHashedValue != 0)
        {
            hashCode = mHashedValue;
        }
        else
        {
            hashCode = hashOfChild * 397 ^ new Long(this.value).hashCode();
            if (hashOfChild == 0 && mHashedValue == 0)
            {
                mHashedValue = hashCode;
            }
        }
        return hashCode;
    }

    /**
     Converts this type to a JSON value.

     @return JSON representation of the implementing type.
     */
    @Override
    public JsonValue ToJsonValue()
    {
        // The JSON primitive holds the text from ToOTString, not a number.
        return new JsonPrimitive(this.ToOTString().value);
    }
}
