/*
 * Implemented by views that post an event on a bus when sendEvent is called.
 */
package quabevio.melvovio.fragments.library.views;

public interface SendsEvent {
    abstract void sendEvent();
}
