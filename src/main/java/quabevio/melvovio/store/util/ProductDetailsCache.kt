/*
 * Keeps ProductDetail objects in memory by product id behind one lock, which is held across each
 * StoreUtils call, so concurrent requests run one at a time. A request with urlParams skips the
 * cached entry but still stores its result, replacing the old one.
 */
package quabevio.melvovio.store.util

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.store.data.ProductDetail
import java.util.HashMap

object ProductDetailsCache {
    private val lock = Any()
    private val map = HashMap<Long, ProductDetail>()

    fun requestProductDetail(requestCoverImage: Boolean, productId: Long, urlParams: String?): ProductDetail? {
        synchronized(lock) {
            if (map.containsKey(productId) && null == urlParams) {
                val productDetail: ProductDetail = map[productId]!!
                if (requestCoverImage) {
                    // A cached detail first fetched without a cover gets one added on a later
                    // request that asks for it.
                    if (null == productDetail.coverImage) {
                        productDetail.coverImage = StoreUtils.requestBitmap(productId)
                    }
                }
                return productDetail
            }

            val productDetail = StoreUtils.requestProductDetail(requestCoverImage, productId, urlParams)
            // A null result is not cached, so the next call for that id tries StoreUtils again.
            if (null != productDetail) {
                map[productId] = productDetail
            }
            else {
                // If getInstance returns null, the logged value is the text "null".
                val networkConnected: String = QuabeVioApplication.getInstance()?.networkConnected().toString()
                CrashlyticsDelegate.log("Couldn't find product detail: requestCoverImage=$requestCoverImage, productId=$productId, networkConnected=$networkConnected")
                CrashlyticsDelegate.logException(NullPointerException())
            }
            return productDetail
        }
    }

    fun clearCache() {
        synchronized(lock) {
            map.clear()
        }
    }
}
