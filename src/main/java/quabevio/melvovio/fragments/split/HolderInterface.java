package quabevio.melvovio.fragments.split;

import quabevio.melvovio.fragments.split.util.HolderStackManager;

/**
 * A page of the split window: set up when its page is ready, torn down when it leaves, with its
 * own fragment stack.
 */
public interface HolderInterface {
    void setup(SplitFragment.HolderReadyEvent event);

    void tearDown();

    boolean isActive();

    HolderStackManager getStackManager();
}
