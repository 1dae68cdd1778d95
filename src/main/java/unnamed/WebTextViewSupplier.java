package unnamed;

/**
 * Provides an interface for supplying reader web trees.
 */
public interface WebTextViewSupplier extends Listener {
    /**
     * Gets the {@link ReaderWindow} that is currently being used.
     */
    ReaderWindow getWebTextView();
}
