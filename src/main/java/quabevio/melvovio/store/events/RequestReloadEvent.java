package quabevio.melvovio.store.events;

/**
 * Asks the store screens to reload (prices, ownership) after purchases changed.
 */
public class RequestReloadEvent {

    public RequestReloadEvent() {}
}
