package core.otData.managedData;

import core.otFoundation.exception.otException;

/**
 * Thrown when a managed data object is used in a way its context does not allow, such as saving
 * without a context or re-identifying a managed object.
 */
public class otInvalidManagedDataAccessException extends otException {

	public otInvalidManagedDataAccessException() {
		super();
	}
}
