package quabevio.melvovio.util.subscriptions

interface IWidgetProvider<T> {
    /**
     * @return The desired widget object, or null when none can be built
     */
    fun createWidget(): T?
}
