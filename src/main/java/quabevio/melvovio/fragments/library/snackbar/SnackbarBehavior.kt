/*
 * Contract for choreographed footers: a show flag, a visibility toggle and an onUp hook.
 */
package quabevio.melvovio.fragments.library.snackbar

interface SnackbarBehavior {
    fun onUp()

    fun setVisibility(visible: Boolean)

    var shouldShow: Boolean
}
