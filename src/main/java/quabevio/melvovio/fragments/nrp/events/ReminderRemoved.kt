package quabevio.melvovio.fragments.nrp.events

/**
 * This event will be fired when ever a reminder is removed.
 *
 */
class ReminderRemoved(val reminderId: Long)
