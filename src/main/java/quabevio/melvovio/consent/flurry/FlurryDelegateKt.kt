/*
 * Defines the consent key that FlurryDelegate.update queries.
 */
@file:JvmName("FlurryDelegateKt")

package quabevio.melvovio.consent.flurry

const val FLURRY = "flurry"
