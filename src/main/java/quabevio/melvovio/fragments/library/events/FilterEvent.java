/*
 * Carries a list of resources tagged with one of three filter kinds: all, recents or search.
 */
package quabevio.melvovio.fragments.library.events;

import quabevio.melvovio.fragments.library.data.Resource;

import java.util.List;

public final class FilterEvent {

    public final static int TYPE_ALL = 1;
    public final static int TYPE_RECENTS = 2;
    public final static int TYPE_SEARCH = 3;

    /**
     * Should be one of the TYPE_ constants, but the constructor accepts any int.
     */
    public final int type;

    public final List<Resource> list;

    public FilterEvent(int type, List<Resource> list) {
        this.type = type;
        this.list = list;
    }
}
