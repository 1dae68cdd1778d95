package com.melvovio.bible.adapters

/**
 * ConsentAdapter hands the same instance to every ConsentView it sets up.
 */
interface SetCanUse {
    fun setCanUse(name: String, canUse: Boolean) // Set flag can use subject
}
