/*
 * Holds a heading title and the PreferredBible entries listed under it.
 */
package quabevio.melvovio.fragments.nrp.data

class NamedGroup(val title: String, val products: ArrayList<PreferredBible>)
