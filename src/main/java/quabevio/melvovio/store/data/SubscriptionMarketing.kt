/*
 * Decides whether a store row should show a subscription marketing widget and which feed flavor it
 * uses. The row's "display" value, compared without regard to case, picks a provider:
 * "library_bar" uses SubscriptionMarketingFeed.libraryBarProvider and "resource_guide" uses
 * RGSubscriptionWidgetProvider. A row is built only when the application instance exists, the
 * provider gives a non-null flavor, and the provider reports that the widget should be shown for
 * that context. Every other case returns null.
 */
package quabevio.melvovio.store.data

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.relatedcontent.RGSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import org.json.JSONObject

class SubscriptionMarketing(val flavor: FeedFlavor, val displayType: DisplayType) : IStoreRow {

    enum class DisplayType {
        LibraryBar,
        ResourceGuide
    }

    companion object : IStoreRowParser {
        override fun parseRow(jsonRow: JSONObject): IStoreRow? {
            // A missing "display" key matches neither name, so it reaches the final else and
            // returns null.
            val display = jsonRow.optString("display")

            var flavor: FeedFlavor? = null
            var buildNativeWidget = false
            var displayType: DisplayType? = null

            val context = QuabeVioApplication.getInstance()
            if (context == null) {
                return null
            }

            if (display.equals("library_bar", true)) {
                flavor = SubscriptionMarketingFeed.libraryBarProvider?.flavor
                // A null libraryBarProvider counts as not showing the widget.
                buildNativeWidget = SubscriptionMarketingFeed.libraryBarProvider?.shouldShowWidget(context) ?: false
                if (flavor != null && buildNativeWidget) {
                    displayType = DisplayType.LibraryBar
                }
            } else if (display.equals("resource_guide", true)) {
                flavor = RGSubscriptionWidgetProvider.flavor
                buildNativeWidget = RGSubscriptionWidgetProvider.shouldShowWidget(context)
                if (flavor != null && buildNativeWidget) {
                    displayType = DisplayType.ResourceGuide
                }
            } else {
                return null
            }

            if (displayType != null) {
                // displayType is set only after flavor was checked to be non-null, so this !!
                // cannot throw.
                return SubscriptionMarketing(flavor!!, displayType)
            }

            return null
        }
    }
}
