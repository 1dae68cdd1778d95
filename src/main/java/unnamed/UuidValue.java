package unnamed;

import java.util.UUID;

@SuppressWarnings ("serial")
public final class UuidValue extends ComparableObject
{
    /**
     The value of the type
     */
    public UUID uuid;

    // Each new instance starts with its own random UUID.
    public UuidValue()
    {
        this.uuid = UUID.randomUUID();
    }
}
