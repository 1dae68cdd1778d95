/*
 * Declares the argument key that marks a trial fragment as card-hosted.
 */
package quabevio.melvovio.fragments.subscriptions

const val CONTAINED_IN_TRIAL_CARD = "CONTAINED_IN_TRIAL_CARD"
