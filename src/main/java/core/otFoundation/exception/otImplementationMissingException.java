package core.otFoundation.exception;

/**
 * Thrown by a member that a subclass is meant to implement but did not.
 */
public class otImplementationMissingException extends otException {

	public otImplementationMissingException() {
		super("Implementation missing");
	}

	public otImplementationMissingException(String errorMessage) {
		super(errorMessage);
	}
}
