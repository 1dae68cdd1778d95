package quabevio.melvovio.fragments.library

import android.os.Bundle

import quabevio.melvovio.fragments.OTFragment

/** Page of the library split holding the list of all documents. */
class LibraryAllHolder : LibraryListHolder() {

    override fun newList(args: Bundle, parent: OTFragment) = LibraryAllFragment.newInstance(args, parent)
}
