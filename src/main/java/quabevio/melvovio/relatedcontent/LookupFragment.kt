/*
 * Shows related content for a topic and pushes one query controller per topic onto this fragment's
 * navigation stack. The first topic comes from the TOPIC argument, and each later LookupEvent
 * pushes another controller.
 */
package quabevio.melvovio.relatedcontent

import android.os.Bundle
import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.LookupEvent
import quabevio.melvovio.fragments.NavigationFragment
import quabevio.melvovio.relatedcontent.controllers.RCQueryController
import core.otRelatedContent.items.RCLookupRoot

class LookupFragment : NavigationFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be set before the view is created, since a missing bundle throws here. A
        // missing TOPIC gives an empty lookup.
        val lookup = arguments!!.getString("TOPIC", "")
        val root = RCLookupRoot(lookup)
        pushController(RCQueryController(this, root))
    }

    @Suppress("unused")
    fun onEvent(event: LookupEvent) {
        // Events are ignored unless this instance targets the lookup holder container.
        if (targetContainer != R.id.lookup_holder_fragment_container) return
        val root = RCLookupRoot(event.lookup)
        pushController(RCQueryController(this, root))
    }
}
