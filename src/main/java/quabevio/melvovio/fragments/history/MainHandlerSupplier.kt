/*
 * Each invoke builds a new Handler on the main looper, so nothing is cached.
 */
package quabevio.melvovio.fragments.history

import android.os.Handler
import android.os.Looper

internal object MainHandlerSupplier : Function0<Handler> {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
