/*
 * Public click listener singleton whose onClick does nothing for any click.
 */
package quabevio.melvovio.fragments.subscriptions

import android.view.View

object NoOpClickListenerB : View.OnClickListener {
    override fun onClick(v: View?) {
        // No Op
    }
}
