/*
 * Screen shown when the entity database is missing. A button starts a download check, and a status
 * line reports progress or that a connection is needed. The toolbar shows the resource guide title
 * with its back control hidden. The views are bound in onCreateView, so the click handler depends
 * on that having run first.
 */
package quabevio.melvovio.relatedcontent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import java.lang.ref.WeakReference

class NeedsDownloadFragment : OTFragment() {
    private lateinit var downloadButton: Button
    private lateinit var status: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mRootView = inflater.inflate(R.layout.fragment_needs_download, container, false)
        downloadButton = mRootView.findViewById(R.id.download_entity_db)
        status = mRootView.findViewById(R.id.status)

        downloadButton.setOnClickListener { downloadEntityDb() }

        setupToolbar(inflater)

        return mRootView
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        mToolbarID = R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)
        val noteTitle = mToolbarView.findViewById<TextView>(R.id.note_title)
        noteTitle.text = getString(R.string.resource_guide)
        val back = mToolbarView.findViewById<View>(R.id.back)
        back.visibility = View.GONE
    }

    private fun downloadEntityDb() {
        // Ignores clicks after the fragment has left its activity, because requireContext below
        // would throw without a context.
        if (isAdded && !isDetached && context != null) {
            status.visibility = View.VISIBLE
            // When offline, only the message changes and the button stays usable, so the user can
            // tap it again.
            if (QuabeVioApplication.getInstance().networkConnected()) {
                status.text = getString(R.string.downloading)

                // Disabled and hidden so that a second check cannot start, and nothing in this
                // fragment shows the button again.
                downloadButton.isEnabled = false
                downloadButton.visibility = View.GONE

                // With the first-run callback, the already-downloaded and offline outcomes give no
                // dialog, so the status text is the only feedback.
                FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(WeakReference(requireContext())))
            } else {
                status.text = getString(R.string.first_run_internet_required)
            }
        }
    }

    override fun reset() {}

    override fun onBackPressed() {
        // Back removes this screen from its container.
        container.pop()
    }

    override fun getOverrideToolBar(): RelativeLayout? = null
}
