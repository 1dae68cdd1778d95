package quabevio.melvovio.fragments.split.util;

/**
 * Keys shared by the split window's fragments.
 */
public final class SplitUtil {
    /** Argument: the tab the split window opens on; -1 (or missing) keeps its default. */
    public static final String SPLIT_CURRENT_TAB = "SPLIT_CURRENT_TAB";

    private SplitUtil() {
    }
}
