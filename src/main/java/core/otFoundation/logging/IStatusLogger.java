/*
 * Callback contract for reporting a sync attempt's time, outcome and status text.
 */
package core.otFoundation.logging;

import unnamed.Listener;

public interface IStatusLogger extends Listener {
    boolean LogSyncEvent(long timestamp, boolean succeeded, String statusText);
}
