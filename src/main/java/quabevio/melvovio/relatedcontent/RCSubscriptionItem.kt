/*
 * Related-content item with a fixed title and subtitle promoting a subscription upgrade, and no
 * other behaviour.
 */
package quabevio.melvovio.relatedcontent

import core.otRelatedContent.items.IRCItem

class RCSubscriptionItem : IRCItem {
    override fun GetTitle(): String = "Verdant+ Empowers Your Resource Guide"
    override fun GetSubtitle(): String =
        "Add hand-selected Study Bibles, maps, and more to help you get the most out of your Bible study."
}
