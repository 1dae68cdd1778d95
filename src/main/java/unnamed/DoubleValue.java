package unnamed;

/**
 A wrapper type around doubles to allow them to be objects.
 */
@SuppressWarnings ("serial")
public class DoubleValue extends ComparableObject implements JsonConvertible
{
    /**
     The value of this DoubleValue.
     */
    protected double value;

    /**
     Returns the wrapped value.
     */
    public final double getValue()
    {
        return this.value;
    }

    /**
     @result An empty DoubleValue object.
     */
    public DoubleValue()
    {
        this.value = 0.0;
    }

    public DoubleValue(double aValue)
    {
        this.value = aValue;
    }

    /**
     @result This object as a String
     */
    @Override
    public OTString ToOTString()
    {
        MutableString builder = new MutableString();
        builder.buffer.append(this.value);
        // The buffer was appended to directly rather than through the builder, so the cached
        // string is cleared before conversion.
        builder.cachedString = null;
        return builder.ToOTString();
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
        // The cache is only used when no child hash is mixed in. A stored 0 means "not computed",
        // so a value hashing to 0 (such as 0.0) is recomputed on every call.
        if (hashOfChild == 0 && mHashedValue != 0)
        {
            hashCode = mHashedValue;
        }
        else
        {
            // Multiplication binds before XOR.
            hashCode = hashOfChild * 397 ^ Double.valueOf(this.value).hashCode();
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
        return new JsonPrimitive(this.value);
    }
}
