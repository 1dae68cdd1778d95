package unnamed;

/**
 * A store that follows the customer's data folder: ManagedDataStoreManager closes it before the
 * folder changes and opens it again for the new folder.
 */
public interface Evaluable extends Listener {
	boolean close();

	/**
	 * Opens the store in the given customer folder.
	 */
	boolean openForCustomer(final FolderEntry customerFolder);
}
