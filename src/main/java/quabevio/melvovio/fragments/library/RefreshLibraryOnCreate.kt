/*
 * Asks the library singleton to refresh its account, passing false.
 */
package quabevio.melvovio.fragments.library

import core.otBook.library.otLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.refreshLibraryOnCreate() {
    otLibrary.getInstance().refreshAccount(false)
    launch(context = Dispatchers.Main) {
    }
}
