package quabevio.melvovio.fragments.nrp

import quabevio.melvovio.fragments.nrp.events.EventBusRP
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ReadingPlan as ReadingPlanRecord

/**
 * Look up the [ReadingPlanRecord] with the given id and, if it is completed,
 * post an event on the main thread to announce completion.
 */
internal fun CoroutineScope.checkCompletedState(planId: Long) {
    // The lookup runs on the caller's thread. Only the event post is moved to the main thread.
    val plan = ReadingPlanRecord.getPlanById(planId)
    launch(Dispatchers.Main) {
        // An unknown id gives null, and then nothing is posted.
        if (plan != null && plan.isCompleted) {
            EventBusRP.getDefault().post(ReadingPlanCompleted(planId))
        }
    }
}
