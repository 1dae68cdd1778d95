/*
 * Builds the flat item lists shown in the drawer: history events, annotations attached to a user
 * tag, child categories, and annotation ids from a category or ribbon query. Each entry point is a
 * companion function that reads from the AppData or HistoryManager singletons and flattens grouped
 * results in group order into a new list. Tag annotations are also filtered by a type bit mask.
 * They are then sorted by a comparator chosen from the sort code and the direction flag.
 */
package quabevio.melvovio.fragments.util

import quabevio.melvovio.adapters.CategorySubItem
import quabevio.melvovio.adapters.DrawerSubItem
import quabevio.melvovio.adapters.HighlightSubItem
import quabevio.melvovio.adapters.HistorySubItem
import quabevio.melvovio.adapters.IDrawerSubItem
import quabevio.melvovio.adapters.NoteSubItem
import quabevio.melvovio.adapters.RibbonSubItem
import quabevio.melvovio.adapters.SavedPassageSubItem
import core.otBook.location.otVerseLocation
import unnamed.Annotation
import unnamed.AppData
import unnamed.AnnotationsTable
import unnamed.HistoryManager
import unnamed.HistoryProductList

import java.util.Collections

class DrawerDataLoader {
    companion object {
        /**
         * A single fetch controller is shared by every loadHistory call and holds state between
         * calls. Its data is reloaded at the start of each call rather than reused.
         */
        private val mHistoryFetchController = HistoryProductList(HistoryManager.getInstance(), 1)

        fun loadHistory(): List<IDrawerSubItem> {
            // loadData also sorts the groups.
            mHistoryFetchController.loadData()
            val result: MutableList<IDrawerSubItem> = mutableListOf()
            val count = mHistoryFetchController.getCount()
            // Groups are walked in controller order and their events appended in index order,
            // giving one flat list. Each group is loaded with ensureLoaded before its count or
            // events are read. Null events are skipped.
            for (i in 0 until count) {
                mHistoryFetchController.ensureLoaded(i.toLong())
                val eCount = mHistoryFetchController.getCountAt(i.toLong())
                for (j in 0 until eCount) {
                    val event = mHistoryFetchController.getEvent(i.toLong(), j.toLong())
                    if (event != null) {
                        result.add(HistorySubItem(event))
                    }
                }
            }
            return result
        }

        fun loadAnnotationsFromTag(tagId: Long, typeId: Long, sort: Int, sortAscending: Boolean): List<IDrawerSubItem> {
            // Date sorting runs opposite to the requested direction
            var ascending = sortAscending
            // Worked case: sort 0 with sortAscending true selects the descending set, whose date
            // comparator puts older annotations first.
            if (sort == 0) {
                ascending = !ascending
            }
            val tag = AppData.getInstance().getItemById(tagId)
            if (tag != null) {
                val list = AppData.getInstance().getAnnotationsForUserTag(tag)
                if (list != null) {
                    val actual: MutableList<Annotation> = ArrayList()
                    if (list.size() > 0) {
                        for (item in list) {
                            if (item != null) {
                                // The type id is tested as a bit mask. For example, typeId 17
                                // keeps type ids 1, 16 and 273 (273 and 17 is 17) but drops 256
                                // and 4096.
                                if ((item.annotationTypeId.toLong() and typeId).toInt() > 0) {
                                    actual.add(item)
                                }
                            }
                        }
                        // Sorting only runs when the source list is non-empty. Under the content
                        // sort, a null title throws from the not-null assertion.
                        Collections.sort(actual, getComparator(sort, ascending))
                    }
                    val result: MutableList<IDrawerSubItem> = ArrayList()
                    for (item in actual) {
                        // Only the five listed type ids produce an item, so an annotation that
                        // passed the mask with any other id is dropped. Ids 1 and 273 both become
                        // NoteSubItem.
                        val newAnnotation: DrawerSubItem? = when (item.annotationTypeId) {
                            1 -> NoteSubItem(item.GetObjectId())
                            16 -> HighlightSubItem(item.GetObjectId())
                            273 -> NoteSubItem(item.GetObjectId())
                            256 -> SavedPassageSubItem(item.GetObjectId())
                            4096 -> RibbonSubItem(item.GetObjectId())
                            else -> null
                        }
                        if (newAnnotation != null) {
                            result.add(newAnnotation)
                        }
                    }
                    return result
                }
            }
            // An unknown tag or a null annotation list yields an empty list, not null.
            return ArrayList()
        }

        /**
         * Returns an empty list for an unknown category or one with no children. Otherwise it
         * returns one CategorySubItem per child, in child order.
         */
        fun loadSubCategoriesFromCategory(categoryId: Long): List<CategorySubItem> {
            val category = AppData.getInstance().getCategory(categoryId)
            if (category == null) {
                return ArrayList()
            } else {
                val children = category.children
                val result: MutableList<CategorySubItem> = ArrayList()
                if (children != null && children.size() > 0) {
                    for (c in children) {
                        result.add(CategorySubItem(c))
                    }
                }
                return result
            }
        }

        fun loadAnnotationIdsFromCategory(categoryId: Long, typeId: Long, highlighterId: Long, sort: Int, sortAscending: Boolean): List<Long> {
            AppData.getInstance().getCategory(categoryId)
            val builder = AnnotationsTable(AppData.getInstance())
            builder.setMaxValue(categoryId)
            // A value of -1 for typeId or highlighterId leaves that filter unset on the query.
            if (typeId != -1L) {
                builder.setAnnotationType(typeId.toInt())
            }
            if (highlighterId != -1L) {
                builder.setMinValue(highlighterId)
            }
            // refresh runs the query after all filters are set; getCount and getRows then read its
            // result. Each row's cells are flattened in order, and each cell's value is collected
            // into the returned id list.
            builder.refresh()
            val results: MutableList<Long> = ArrayList()
            val rowCount = builder.getCount()
            for (i in 0 until rowCount) {
                val resultList = builder.getRows(i.toLong())
                if (resultList != null) {
                    val count = resultList.size()
                    for (j in 0 until count) {
                        results.add(resultList.getAt(j.toLong()).value)
                    }
                }
            }
            return results
        }

        fun loadRibbons(sort: Int, sortAsc: Boolean): List<Long> {
            val builder = AnnotationsTable(AppData.getInstance())
            // 256 shl 4 is 4096, the same type id that loadAnnotationsFromTag maps to
            // RibbonSubItem.
            builder.setAnnotationType(256 shl 4)
            builder.refresh()
            val results: MutableList<Long> = ArrayList()
            val rowCount = builder.getCount()
            for (i in 0 until rowCount) {
                val resultList = builder.getRows(i.toLong())
                if (resultList != null) {
                    val count = resultList.size()
                    for (j in 0 until count) {
                        results.add(resultList.getAt(j.toLong()).value)
                    }
                }
            }
            return results
        }

        /**
         * The direction flag picks one of two comparator sets. Within a set, sort 0 is created
         * date, 1 is title, 2 is end location, and any other value falls back to title.
         */
        private fun getComparator(sort: Int, ascending: Boolean): Comparator<Annotation> {
            return if (ascending) getComparatorAscending(sort) else getComparatorDescending(sort)
        }

        private fun getComparatorAscending(sort: Int): Comparator<Annotation> {
            // In this set each comparator puts the greater value first: a newer created date
            // before an older one, and a larger title string before a smaller one.
            val compare = Comparator<Annotation> { ann1, ann2 ->
                if (ann1.createdDate > ann2.createdDate) {
                    return@Comparator -1
                } else if (ann1.createdDate < ann2.createdDate) {
                    return@Comparator 1
                } else {
                    return@Comparator 0
                }
            }
            val compareContent = Comparator<Annotation> { ann1, ann2 ->
                val c = ann1.title!!.toString().compareTo(ann2.title!!.toString())
                if (c < 0) {
                    return@Comparator 1
                } else if (c > 0) {
                    return@Comparator -1
                } else {
                    return@Comparator 0
                }
            }
            // Annotations with a null end location sort before those with one, and two nulls
            // compare equal. Non-null locations are ordered greater first via CompareToObject.
            val compareLoc = Comparator<Annotation> { ann1, ann2 ->
                val lhs: otVerseLocation? = ann1.endLocation
                val rhs: otVerseLocation? = ann2.getEndLocation()
                if (lhs == null) {
                    return@Comparator if (rhs == null) 0 else -1
                } else if (rhs == null) {
                    return@Comparator 1
                } else if (lhs!!.CompareToObject(rhs) > 0) {
                    return@Comparator -1
                } else if (lhs!!.CompareToObject(rhs) < 0) {
                    return@Comparator 1
                } else {
                    return@Comparator 0
                }
            }
            when (sort) {
                0 -> {
                    return compare
                }
                1 -> {
                    return compareContent
                }
                2 -> {
                    return compareLoc
                }
                else -> {
                    return compareContent
                }
            }
        }

        private fun getComparatorDescending(sort: Int): Comparator<Annotation> {
            // Mirror of the other set: an older created date first, and titles in natural String
            // order.
            val compare = Comparator<Annotation> { ann1, ann2 ->
                if (ann1.createdDate > ann2.createdDate) {
                    return@Comparator 1
                } else if (ann1.createdDate < ann2.createdDate) {
                    return@Comparator -1
                } else {
                    return@Comparator 0
                }
            }

            val compareContent = Comparator<Annotation> { ann1, ann2 ->
                ann1.title!!.toString().compareTo(ann2.title!!.toString())
            }

            // Here a null end location sorts after non-null ones, and smaller locations come
            // first.
            val compareLoc = Comparator<Annotation> { ann1, ann2 ->
                val lhs: otVerseLocation? = ann1.endLocation
                val rhs: otVerseLocation? = ann2.getEndLocation()
                if (lhs == null) {
                    return@Comparator if (rhs == null) 0 else 1
                } else if (rhs == null) {
                    return@Comparator -1
                } else if (lhs!!.CompareToObject(rhs) > 0) {
                    return@Comparator 1
                } else if (lhs!!.CompareToObject(rhs) < 0) {
                    return@Comparator -1
                } else {
                    return@Comparator 0
                }
            }
            when (sort) {
                0 -> {
                    return compare
                }
                1 -> {
                    return compareContent
                }
                2 -> {
                    return compareLoc
                }
                else -> {
                    return compareContent
                }
            }
        }
    }
}
