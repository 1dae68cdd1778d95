package quabevio.melvovio.fragments.nrp.events

/**
 * This event indicates that a reminder has been added.
 *
 */
class ReminderAdded
