package quabevio.melvovio.util.subscriptions

interface IFragmentNameProvider {
    /**
     * Retrieve the fragment name from this object.
     *
     * @return The name of the fragment
     */
    fun getFragmentName(): String?
}
