/*
 * Intent extra keys that TransparentActivity reads in onCreate.
 */
package quabevio.melvovio.activities

const val STARTUP_DELAY = "STARTUP_DELAY"

const val WAIT_FOR_FIRST_LOAD = "WAIT_FOR_FIRST_LOAD"
