/*
 * Pairs a reading template with the image URL shown for it.
 */
package quabevio.melvovio.fragments.nrp.data

import unnamed.ReadingTemplateInfo

class CurrentTemplate(val template: ReadingTemplateInfo, val imageUrl: String)
