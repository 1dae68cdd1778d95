/*
 * Holds display state for one reading plan: progress as preformatted strings and percentages, day
 * indexes, the underlying plan object and its next incomplete day. Every member is mutable and
 * none carries logic.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap

import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay

import unnamed.ReadingPlan as IReadingPlan
import unnamed.ReadingPlanDay2 as IReadingPlanDay

class ReadingPlan {
    var nextIncompleteDayIndex = 0
    var selectedDayIndex = 0
    var daysCompleted: String? = null
    var lastRead: String? = null
    var projectedEnd: String? = null
    var percentComplete = 0
    var percentEstimated = 0
    var planName: String? = null
    var featuredImage: Bitmap? = null
    var isCompleted = false
    var readingPlan: IReadingPlan? = null
    var nextIncompleteDay: IReadingPlanDay? = null
    var dateStarted: String? = null
    var days: List<ReadingPlanDay> = arrayListOf()
}
