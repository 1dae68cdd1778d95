package quabevio.melvovio.fragments.nrp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.ReadingPlanDay2 as ReadingPlanDay

internal suspend fun ReadingPlanStatusFragment.populateReadingPlanDay(
        plan: ReadingPlan,
        selectedDay: ReadingPlanDay
) {
    withContext(Dispatchers.IO) { loadReadingPlanDay(plan, selectedDay) }

    // The IO load can finish after the fragment is detached, so adapter and view updates are
    // skipped then.
    if (!isDetached && context != null) {
        mStatusAdapter.updateSelectedDay(plan.selectedDayIndex)
        onReadingDaySelected(selectedDay)
        spinnerOff()

        viewModel.heroUrl?.let { populateHeroImage(it) }
    }
}

/**
 * Resolves the selected day's template day and its assignments (database reads), so the
 * selection handler that follows on the main thread finds them loaded.
 */
private fun loadReadingPlanDay(plan: ReadingPlan, selectedDay: ReadingPlanDay) {
    selectedDay.templateDay?.assignments
}
