package unnamed;

/**
 * Object representing something that waits on some condition before being allowed
   to proceed. In Java, any object can be used as a monitor, but it's a little more descriptive
   to use the WaitCondition class.
 */
public final class WaitCondition extends ComparableObject { }
