/*
 * Carries the new show value that OTURLTestSetting.toggle posts on the event bus.
 */
package quabevio.melvovio.fragments.urltest

class OTURLTestToggleEvent(
	val show: Boolean,
)
