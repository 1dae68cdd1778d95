/*
 * Plain holder of one fragment name string, with no behavior.
 */
package quabevio.melvovio.fragments.updatedfirstrun.events

class FinishFirstRun(val fragmentName: String)
