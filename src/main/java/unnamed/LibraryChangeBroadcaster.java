/*
 * Keeps a process-wide list of library change listeners and passes each change event to them in
 * turn on the caller's thread.
 */
package unnamed;

public final class LibraryChangeBroadcaster extends ComparableObject {
    static Lazy2<LibraryChangeBroadcaster> instanceHolder = new Lazy2<>(() -> createInstance());

    private WeakList<LibraryChangeListener> listeners =
        new WeakList<LibraryChangeListener>(LibraryChangeListener.class);

    public static LibraryChangeBroadcaster getInstance() {
        return instanceHolder.get();
    }

    private static LibraryChangeBroadcaster createInstance() {
        return new LibraryChangeBroadcaster();
    }

    public final void addListener(LibraryChangeListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(LibraryChangeListener listener) {
        listeners.remove(listener);
    }

    public final void notifyChange(LibraryChangeEvent ids) {
        // Iterates the list given by toStrongList rather than the listener list itself, and each
        // listener's OnLibraryChange returns before the next one is called.
        for (LibraryChangeListener listener : listeners.toStrongList()) {
            listener.OnLibraryChange(ids);
        }
    }
}
