/*
 * Pairs a list of resources with a map from characters to integers, so both can be passed on
 * together. The fields keep the references they were given, without copying.
 */
package quabevio.melvovio.fragments.library.data;

import java.util.List;
import java.util.Map;

public class LibraryDataHolder {

    public final List<Resource> list;

    public final Map<Character, Integer> map;

    public LibraryDataHolder(List<Resource> list, Map<Character, Integer> map) {
        this.list = list;
        this.map = map;
    }
}
