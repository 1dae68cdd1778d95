/*
 * Pairs a promotion's parsed product detail with its disclaimer text.
 */
package quabevio.melvovio.store.viewModels

import quabevio.melvovio.store.data.ProductDetail

class PromotionData(val productDetail: ProductDetail, val disclaimer: CharSequence)
