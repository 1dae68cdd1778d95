/*
 * A named, described Listener that lists its SegmentGroup items.
 */
package unnamed;

public interface Collection2 extends Listener {
    String getName();
    IndexedIterable<SegmentGroup> getGroups();
    String getDescription();
}
