/*
 * Picks the toolbar layout resource for a related-content header from the hosting navigation
 * fragment and the query being shown. There is one function per kind of content, and each returns
 * a layout id, with 0 where none is chosen. Only the Book, Item and Entity functions can return a
 * nonzero id. Item and Entity choose by the fragment's target container. Item also looks at
 * controller depth and the query's type. The other functions read depth and container but ignore
 * them and always return 0.
 */
package quabevio.melvovio.relatedcontent.controllers

import quabevio.melvovio.R
import quabevio.melvovio.fragments.NavigationFragment

import core.otRelatedContent.entity.IRCEntity
import core.otRelatedContent.items.RCBookXrefsResult
import core.otRelatedContent.query.IRCQuery

/**
 * All functions live in the companion object, so they are called on the class without creating an
 * instance.
 */
class HeaderConfigurationUtil {
    companion object {
        /**
         * The result is always the secondary toolbar, whatever the container or depth.
         */
        fun configureHeaderResourceBook(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return R.layout.nux_toolbar_related_content_secondary
        }

        fun configureHeaderResourceItem(fragment: NavigationFragment, source: IRCQuery): Int {
            // Depth affects only the lookup-holder branch below.
            val depth: Int = fragment.controllerDepth()
            when (fragment.getTargetContainer()) {
                R.id.fragment_container -> return R.layout.nux_toolbar_related_content_lookup_popup
                // At depth 0 this gives the lookup split toolbar; at depth 1 or more it gives the
                // secondary toolbar.
                R.id.lookup_holder_fragment_container -> return if (depth > 0) R.layout.nux_toolbar_related_content_secondary else R.layout.nux_toolbar_related_content_lookup_split
                R.id.activity_fragment_container -> return R.layout.nux_toolbar_lookup_activity
                // In the resource guide, entities and book cross-reference results get the generic
                // toolbar without options, and any other query gets the split toolbar.
                R.id.resourceguide_holder_fragment_container -> return if (source !is IRCEntity && source !is RCBookXrefsResult) R.layout.nux_toolbar_related_content_split else R.layout.nux_toolbar_generic_no_options
            }
            // Reached when the target container is none of the four listed above.
            return 0
        }

        /**
         * Always 0; the same holds for the media, store, xrefs, header, search, add-note, fragment
         * and unknown functions below.
         */
        fun configureHeaderResourceNote(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceMedia(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceStore(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceXrefs(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        /**
         * Never returns 0: any container other than the two listed gets the generic toolbar
         * without options.
         */
        fun configureHeaderResourceEntity(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            when (fragment.getTargetContainer()) {
                R.id.fragment_container -> return R.layout.nux_toolbar_related_content_lookup_popup
                R.id.lookup_holder_fragment_container -> return R.layout.nux_toolbar_related_content_secondary
            }
            return R.layout.nux_toolbar_generic_no_options
        }

        fun configureHeaderResourceHeader(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceSearch(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceAddNote(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        fun configureHeaderResourceFragment(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }

        /**
         * Returns 0 like the other placeholder kinds, so an unknown kind gets no toolbar layout
         * from here.
         */
        fun configureHeaderResourceUnknown(fragment: NavigationFragment, source: IRCQuery): Int {
            fragment.controllerDepth()
            fragment.getTargetContainer()
            return 0
        }
    }
}
