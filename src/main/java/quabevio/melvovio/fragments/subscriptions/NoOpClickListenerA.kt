/*
 * Click listener whose onClick ignores every click, usable only within this file.
 */
package quabevio.melvovio.fragments.subscriptions

import android.view.View

private object NoOpClickListenerA : View.OnClickListener {
    override fun onClick(v: View?) {
        // No Op
    }

}
