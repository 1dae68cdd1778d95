/*
 * Pairs a type code with a reading plan reminder that may be null.
 */
package quabevio.melvovio.fragments.nrp.data

import unnamed.ReadingPlanReminder

class Reminder(val type: Int, val reminder : ReadingPlanReminder?)
