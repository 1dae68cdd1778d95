/*
 * A shared singleton loads featured template rows on an IO coroutine and turns each kept row into
 * an ElementRoot of Elements. It also fetches the user's plans and then notifies Observers on the
 * main thread. Observers should read rootElements and myPlans only after that notification,
 * because both are assigned just before it. clear() resets both to null without notifying anyone.
 */
package quabevio.melvovio.fragments.nrp.data

import java.util.Observable

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.fragments.nrp.util.NrpUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.FeaturedRow
import unnamed.TemplateItem
import unnamed.TypedArray2

object FeaturedTemplatesData : Observable() {
    var rootElements: List<ElementRoot>? = null
        private set
    var myPlans: List<UserReadingPlansData>? = null
        private set

    fun reload() {
        GlobalScope.launch(Dispatchers.IO) {
            val array = ArrayList<ElementRoot>()
            var featuredRows: TypedArray2<FeaturedRow>?

            if (QuabeVioApplication.getInstance().networkConnected()) {
                featuredRows = FeaturedRow.fetchFeatured()
            } else {
                featuredRows = TypedArray2.newArray(FeaturedRow::class.java, 0)
            }
            if (featuredRows != null) {
                for (i in 0 until featuredRows.Length()) {
                    val featuredRow = featuredRows.GetAt(i.toLong())
                    if (featuredRow == null) continue
                    val templates = featuredRow.templates
                    val typeCode = featuredRow.typeCode
                    // Rows with code 0 are skipped here. Codes other than 1, 2 or 3 match no
                    // branch below and are also dropped.
                    if (typeCode == 0) continue
                    when (typeCode) {
                        // Only type 1 passes tagId to each Element and to its ElementRoot.
                        1 -> {
                            val subArray = ArrayList<Element>()
                            for (j in 0 until templates.Length()) {
                                subArray.add(Element(templates.GetAt(j.toLong()), typeCode, featuredRow.tagId))
                            }
                            array.add(ElementRoot(typeCode, featuredRow.title, featuredRow.tagId, subArray))
                        }
                        // Types 2 and 3 use the constructors without a tag id, with title and type
                        // in the other order.
                        2, 3 -> {
                            val subArray = ArrayList<Element>()
                            for (j in 0 until templates.Length()) {
                                subArray.add(Element(templates.GetAt(j.toLong()), typeCode))
                            }
                            array.add(ElementRoot(featuredRow.title, typeCode, subArray))
                        }
                    }
                }
            }

            rootElements = array
            myPlans = NrpUtil.requestMyPlans()

            // Observable ignores notifyObservers unless setChanged is called first.
            launch(Dispatchers.Main) {
                setChanged()
                notifyObservers()
            }
        }
    }

    fun clear() {
        rootElements = null
        myPlans = null
    }
}
