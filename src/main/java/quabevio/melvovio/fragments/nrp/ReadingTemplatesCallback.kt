/*
 * Lets a template row report taps to its host: view a whole group, open a plan, or create one.
 */
package quabevio.melvovio.fragments.nrp

import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.ElementRoot

interface ReadingTemplatesCallback {
    fun viewAllClicked(elementRoot: ElementRoot, title: String)

    fun showPlan(planId: Long, element: Element)

    fun showCreatePlan(element: Element)
}
