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

	/** paramName names the argument that was refused. */
	public otArgumentException(String paramName, String errorMessage) {
		super(String.format("%1$s (argument '%2$s')", errorMessage, paramName));
	}
}
