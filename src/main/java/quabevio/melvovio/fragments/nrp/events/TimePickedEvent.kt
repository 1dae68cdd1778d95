package quabevio.melvovio.fragments.nrp.events

/**
 * A reminder time was picked: hour (0..23) and minute for the reminder with this id.
 */
class TimePickedEvent(@JvmField val hour: Int, @JvmField val minute: Int, @JvmField val reminderId: Long)
