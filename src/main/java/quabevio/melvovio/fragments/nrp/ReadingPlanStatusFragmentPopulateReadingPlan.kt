package quabevio.melvovio.fragments.nrp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import unnamed.ReadingPlanDay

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
