package quabevio.melvovio.fragments.nrp.events

import unnamed.ReadingPlan

/**
 * This event is fired after the template of a reading plan has been checked.
 */
class TemplateChecked(val readingPlan: ReadingPlan)
