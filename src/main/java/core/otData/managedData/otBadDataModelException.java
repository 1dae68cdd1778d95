package core.otData.managedData;

import core.otFoundation.exception.otException;

/**
 * Thrown when a data model's tables or relationships cannot form a valid schema.
 */
public class otBadDataModelException extends otException {

	public otBadDataModelException(String errorMessage) {
		super(errorMessage);
	}
}
