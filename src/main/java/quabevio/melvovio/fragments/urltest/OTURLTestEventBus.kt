/*
 * Holds one EventBus, built thread-safely the first time default is read.
 */
package quabevio.melvovio.fragments.urltest

import de.greenrobot.event.EventBus

object OTURLTestEventBus {
    private val defaultInstance: EventBus by lazy { EventBus() }
    val default: EventBus
        get() = defaultInstance
}
