/*
 * Declares a class with no fields or methods, so an instance carries no data beyond its own type.
 */
package quabevio.melvovio.fragments.nrp.events

class ReadingPlanCreated
