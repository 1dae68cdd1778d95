/*
 * Unchecked exception that carries its own message string, read back through GetErrorMessage.
 */
package core.otFoundation.exception;

import unnamed.OTString;

public class otException extends RuntimeException {

	protected String mErrorMessage;

	public otException() {
		this("");
	}

	public otException(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public otException(OTString errorMessage) {
		// A null OTString gives a null message rather than a failure.
		this(errorMessage == null ? null : errorMessage.value);
	}

	public String GetErrorMessage() {
		return mErrorMessage;
	}
}
