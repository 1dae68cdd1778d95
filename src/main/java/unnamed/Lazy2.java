package unnamed;

/**
 Lazily initializes a reference using the logic supplied to the constructor.
 */
public final class Lazy2<T> extends ComparableObject
{
    /**
     Lock guarding the one-time initialization.
     */
    @SuppressWarnings ("CanBeFinal")
    private Object lock = new Object();

    /**
     True once the value has been initialized.
     */
    public volatile boolean initialized = false;

    private T value = null;

    /**
     The supplier that produces the value on first access.
     */
    private Func0<T> supplier;

    /**
     Creates an instance of this lazy value
     *
     @param supplier The supplier that produces the value on first access.
     */
    public Lazy2(Func0<T> supplier)
    {
        this.supplier = supplier;
    }

    /**
     Gives you the underlying value of this instance.  If the value has not been initialized yet, that will be done now.
     Initialization is thread-safe and done only once.

     @result The value of this instance.
     */
    public final T get()
    {
        if (initialized)
        {
            return this.value;
        }

        synchronized (this.lock)
        {
            // Checked again under the lock, because another thread may have initialized the value
            // while this one waited.
            if (!initialized)
            {
                // If the supplier throws, initialized stays false and the next get tries again. A
                // null result is kept like any other value.
                this.value = supplier.invoke();
                // Set after value. A reader on the unlocked path that sees true through this
                // volatile field also sees the stored value.
                initialized = true;
            }

            return this.value;
        }
    }
}
