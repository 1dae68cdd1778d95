/*
 * Relays download-progress events from the audio event bus to one Callback, so a caller only has
 * to handle a single kind of progress update. Delivery runs from register() until unregister().
 * The bus calls whichever onEvent overload matches the event's class.
 */
package quabevio.melvovio.fragments.library.util

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent
import quabevio.melvovio.audio.events.EventBusAudio
import com.google.common.eventbus.Subscribe

class AudioProgressListener(val callback: Callback) {

    fun register() {
        EventBusAudio.getDefault().register(this)
    }

    fun unregister() {
        EventBusAudio.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: AudioPubDownloadStatusEvent) {
        // Both event types end in the same callback, so callers cannot tell which kind of download
        // reported the progress.
        callback.updateDownloadProgress(event.product, event.percent, event.isCanceled)
    }

    @Subscribe
    fun onEvent(event: ProductDownloadStatusEvent) {
        callback.updateDownloadProgress(event.product, event.percentDownloaded, event.isCanceled)
    }


    /**
     * The product id, percentage and cancel flag are passed through unchanged from the event
     * fields.
     */
    interface Callback {
        fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean)
    }
}
