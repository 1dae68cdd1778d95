/*
 * Wraps the fragment that the library should switch to.
 */
package quabevio.melvovio.fragments.library.events;

import quabevio.melvovio.fragments.OTFragment;

public class LibraryFragmentChangeEvent {
    /**
     * This field is package-private, so classes in the same package can replace it after
     * construction.
     */
    OTFragment fragment;

    public LibraryFragmentChangeEvent(OTFragment fragment) {
        this.fragment = fragment;
    }

    public OTFragment getFragment() {
        return this.fragment;
    }
}
