package unnamed;

/**
 * Describes a device that exists for sending messages to.
 */
public interface Device extends JsonConvertible {
    /**
     * Identifies the install; updates are matched on this value.
     */
    String getInstallId();
}
