package quabevio.melvovio.util.subscriptions

interface IWidgetProvider<T> {
    /**
     * @return The desired widget object
     */
    fun createWidget(): T
}
