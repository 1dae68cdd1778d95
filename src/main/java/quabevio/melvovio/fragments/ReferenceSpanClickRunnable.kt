/*
 * Re-enables the span's content editor on the UI thread, whichever thread runs it.
 */
package quabevio.melvovio.fragments

class ReferenceSpanClickRunnable(private val span: NoteEditFragment.ReferenceSpan) : Runnable {
    override fun run() {
        span.fragment.activity!!.runOnUiThread { span.fragment.mContentEditText!!.isEnabled = true }
    }
}
