/*
 * Contract for a chooser host: a nullable activity, popping a fragment and highlighting the close
 * button.
 */
package quabevio.melvovio.util.tutorials

import androidx.fragment.app.FragmentActivity

interface IChooserCallback {
    val activity: FragmentActivity?
    fun popFragment()
    fun highlightCloseButton()
}
