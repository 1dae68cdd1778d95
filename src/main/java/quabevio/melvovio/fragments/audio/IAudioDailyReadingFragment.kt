/*
 * Callbacks a playback screen implements so reading-plan logic can update its plan title, progress
 * fraction, continuing-to text and completion panels.
 */
package quabevio.melvovio.fragments.audio

import unnamed.ReadingPlan
import unnamed.TemplateDay

interface IAudioDailyReadingFragment {
    fun showReadingComplete(readingPlan: ReadingPlan, completedDay: TemplateDay)
    fun hideReadingComplete()
    fun showReadingPlanComplete()
    fun updatePlanTitleAndReading(title: String, reading: String)
    fun updateProgress(percent: Float)
    fun updateContinuingTo(readingName: String)
    fun showContinuingToast()
}
