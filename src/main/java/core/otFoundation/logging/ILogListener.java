/*
 * Callback contract through which log entries are handed to their receivers.
 */
package core.otFoundation.logging;

import unnamed.Listener;

public interface ILogListener extends Listener {
    void LogMessage(otLogMessage msg);
}
