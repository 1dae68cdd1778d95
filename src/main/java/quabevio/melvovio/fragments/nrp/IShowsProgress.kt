package quabevio.melvovio.fragments.nrp

/**
 * A screen that can cover itself with a progress overlay while a child fragment loads.
 */
interface IShowsProgress {
    fun showProgress()
    fun hideProgress()
}
