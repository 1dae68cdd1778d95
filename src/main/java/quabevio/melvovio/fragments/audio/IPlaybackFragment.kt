/*
 * Navigation calls a hosted playback child uses to push or pop screens and report ribbon taps.
 */
package quabevio.melvovio.fragments.audio

import android.os.Bundle

import quabevio.melvovio.fragments.OTFragment

interface IPlaybackFragment {
    fun pop()
    fun pushFragment(fragment: OTFragment, args: Bundle, enterAnimResId: Int, exitAnimResId: Int)
    fun onRibbonClicked()
}
