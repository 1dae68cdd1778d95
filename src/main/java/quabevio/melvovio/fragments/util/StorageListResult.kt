/*
 * Holds storage items with their total expired size and an expired flag.
 */
package quabevio.melvovio.fragments.util

import quabevio.melvovio.audio.data.StorageItem

class StorageListResult(
    val totalExpiredSize: Long,
    val storageItems: List<StorageItem>,
    val hasExpiredResources: Boolean
)
