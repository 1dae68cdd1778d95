package core.otFoundation.exception;

/**
 * Thrown when an argument holds a value the callee does not accept.
 */
public class otArgumentException extends otException {

	public otArgumentException() {
		super();
	}

	public otArgumentException(String errorMessage) {
		super(errorMessage);
	}
}
