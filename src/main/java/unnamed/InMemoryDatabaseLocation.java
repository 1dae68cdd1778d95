/*
 * Provides a FileEntry whose name and path are an SQLite URI for an in-memory database with a
 * shared cache, so connections given the same instance reach the same in-memory data. The URI is
 * built once in the constructor and is the only state. The methods that would need a real file,
 * folder or stream all throw otImplementationMissingException.
 */
package unnamed;

import core.otFoundation.exception.otImplementationMissingException;

import java.io.File;

/**
 * FileEntry for a uniquely named, shared "in-memory" database;
 * only getName(), getName8() and getPath() are implemented.
 */
public final class InMemoryDatabaseLocation extends ComparableObject implements FileEntry {

	private String url;
	
	public InMemoryDatabaseLocation() {
		// The id from LongValue.newId is spliced into the template, so id 42 gives
		// "file:memdb42?mode=memory&cache=shared"; mode=memory and cache=shared are standard
		// SQLite URI parameters.
		this.url = String.format("file:memdb%1$d?mode=memory&cache=shared", LongValue.newId());
	}
	
	/**
	 * getName, getName8 and getPath all return the same URI string, so callers keyed on either
	 * path or name see one identical value.
	 */
	@Override
	public final String getName() {
		return this.url;
	}

	public final String getName8() {
		return this.url;
	}

	@Override
	public final String getPath() {
		return this.url;
	}

	@Override
	public final boolean delete() {
		throw new otImplementationMissingException();
	}

	@Override
	public final boolean renameTo(String newName, boolean overwrite) {
		throw new otImplementationMissingException();
	}

	@Override
	public final FolderEntry getParentFolder() {
		throw new otImplementationMissingException();
	}

	@Override
	public final boolean copyTo(FolderEntry newParent, String newName, boolean overwrite) {
		throw new otImplementationMissingException();
	}

	@Override
	public final boolean moveTo(FolderEntry newParent) {
		throw new otImplementationMissingException();
	}

	@Override
	public final boolean moveTo(FolderEntry newParent, String newName, boolean overwrite) {
		throw new otImplementationMissingException();
	}

	@Override
	public final ByteBlockData openStream(int mode, int options) {
		throw new otImplementationMissingException();
	}

	@Override
	public final RandomAccessStream openDatabase() {
		throw new otImplementationMissingException();
	}

	@Override
	public final File getFile() {
		throw new otImplementationMissingException();
	}
}
