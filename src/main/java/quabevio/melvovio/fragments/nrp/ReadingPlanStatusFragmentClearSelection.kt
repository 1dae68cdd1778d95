/*
 * Clears the fragment's status adapter selection through an extension function.
 */
package quabevio.melvovio.fragments.nrp

fun ReadingPlanStatusFragment.clearStatusSelection()  {
    mStatusAdapter.clearSelected()
}
