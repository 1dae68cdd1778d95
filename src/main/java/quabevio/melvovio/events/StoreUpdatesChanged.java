/*
 * Holds no state; subscribers need only the event's arrival.
 */
package quabevio.melvovio.events;

public class StoreUpdatesChanged {

    public StoreUpdatesChanged() {}
}
