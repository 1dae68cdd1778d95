/*
 * Event carrying one lookup string, fixed at construction.
 */
package quabevio.melvovio.UXControl.events;

public class LookupEvent {
    private String lookup;

    public LookupEvent(String pLookup) {
        lookup = pLookup;
    }

    public String getLookup() { return lookup; }

}
