/*
 * Runs one of three maintenance tasks in the background after the user confirms the dialog; a flag
 * string read from the preference's XML attributes chooses the task. onDialogClosed shows a
 * loading toast, posts a 1 ms main-thread check and launches the task on the IO dispatcher. Two
 * local flags shared by these blocks decide which of them shows the "done" toast. onCreateView
 * also applies a bundled font to the whole preference view.
 */
package com.melvovio.bible.ui.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.DialogPreference
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.font.FontCache
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.FontSetterUtil

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DailyReadingManager

class AsyncPreference : DialogPreference {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Stays empty when no attributes are given. An empty or unmatched flag runs no task, but
     * completion is still reported.
     */
    private var taskFlag = ""

    /**
     * This constructor skips initFlag, so taskFlag stays empty.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initFlag(attrs)
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        initFlag(attrs)
    }

    private fun initFlag(attrs: AttributeSet) {
        // Reads index 0 of the AsyncPreference styleable, turns a missing value into an empty
        // string, and recycles the TypedArray right away.
        val ta = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncPreference, 0, 0)
        taskFlag = ta.getString(0) ?: ""
        ta.recycle()
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        super.onDialogClosed(positiveResult)
        if (positiveResult) {
            var finishedWork = false
            var timedOut = false
            Toast.makeText(context, com.melvovio.core.R.string.text_view_loading, Toast.LENGTH_LONG).show()
            // If the work already finished when this runs, it shows "done" itself; otherwise it
            // sets timedOut so the coroutine shows it later.
            mainHandler.postDelayed({
                if (finishedWork) {
                    Toast.makeText(context, com.melvovio.core.R.string.settings_done, Toast.LENGTH_SHORT).show()
                } else {
                    timedOut = true
                }
            }, 1L)
            // GlobalScope ties the coroutine to no lifecycle, so the task keeps running after the
            // dialog or screen is gone.
            GlobalScope.launch(Dispatchers.IO) {
                // The flag is compared with resource strings, and the first matching branch runs.
                when (taskFlag) {
                    context.getString(R.string.library_rescan_immediate) -> rescanLibrary()
                    context.getString(R.string.reading_plan_rescan_immediate) -> fixReadingPlans()
                    context.getString(R.string.reading_template_rescan_immediate) -> rescanReadingTemplates()
                }
                finishedWork = true

                // Shows "done" through the main activity only when the delayed check ran first and
                // found the work unfinished.
                launch(Dispatchers.Main) {
                    val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
                    if (activity != null && timedOut) {
                        Toast.makeText(activity, com.melvovio.core.R.string.settings_done, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }
        }
    }

    /**
     * Rescans first, then refreshes the library.
     */
    private fun rescanLibrary() {
        otLibrary.getInstance().rescanAndRefresh()
        otLibrary.getInstance().refreshLibrary()
    }

    /**
     * Sets the needs-updating flag before repairing plan assignments.
     */
    private fun fixReadingPlans() {
        DailyReadingManager.getInstance().setReadingPlansNeedUpdating(true)
        DailyReadingManager.getInstance().repairPlanAssignments()
    }

    private fun rescanReadingTemplates() {
        NrpUtil.rescanReadingTemplates(context)
    }

    override fun onCreateView(parent: ViewGroup): View {
        val view = super.onCreateView(parent)
        val context = parent.context
        // Loads the font from assets through FontCache and applies it to every view under the
        // inflated preference view.
        val tf = FontCache.getTypeface(context.assets, "fonts/SourceSansPro-Regular.ttf")
        FontSetterUtil.changeFontFaceRecursively(view, tf)
        return view
    }
}
