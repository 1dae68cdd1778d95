package quabevio.melvovio.store.fragments

import java.net.URI

/**
 * Handles an incoming [URI] that refers to application content.
 */
interface IUrlHandler {
    /**
     * Target may be null; implementations must accept that.
     */
    fun handleTargetUrl(target: URI?)
}
