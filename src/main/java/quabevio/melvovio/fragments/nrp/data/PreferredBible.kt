/*
 * Open base for a product entry whose selection flag can change.
 */
package quabevio.melvovio.fragments.nrp.data

open class PreferredBible (val title : String, val productId : Long, var isSelected : Boolean )
