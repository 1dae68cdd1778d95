/*
 * Builds NavOptions with no animations on tablets; otherwise it sets only the enter and pop-exit
 * slide animations and leaves exit and pop-enter unset.
 */
package quabevio.melvovio.views.util

import androidx.navigation.NavOptions

import quabevio.melvovio.R
import quabevio.melvovio.util.UIUtils

object TransitionManager {
    fun createNavOptions(): NavOptions {
        if (UIUtils.isTablet()) {
            // no transitions
            return NavOptions.Builder().build()
        }

        return NavOptions.Builder()
                .setEnterAnim(R.anim.slide_left_into_focus)
                .setPopExitAnim(R.anim.slide_right_out_of_focus)
                .build()
    }
}
