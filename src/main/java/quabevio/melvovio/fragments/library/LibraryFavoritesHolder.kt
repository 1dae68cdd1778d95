package quabevio.melvovio.fragments.library

import android.os.Bundle

import quabevio.melvovio.fragments.OTFragment

/** Page of the library split holding the list of favorite documents. */
class LibraryFavoritesHolder : LibraryListHolder() {

    override fun newList(args: Bundle, parent: OTFragment) = LibraryFavoritesFragment.newInstance(args, parent)
}
