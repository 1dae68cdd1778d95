package quabevio.melvovio.fragments.library

import android.os.Bundle

import quabevio.melvovio.fragments.OTFragment

/** Page of the library split holding the list of recently opened documents. */
class LibraryRecentsHolder : LibraryListHolder() {

    override fun newList(args: Bundle, parent: OTFragment) = LibraryRecentsFragment.newInstance(args, parent)
}
