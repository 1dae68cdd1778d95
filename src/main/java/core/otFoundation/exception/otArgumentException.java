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

	/**
	 * @param argumentName the argument that was rejected
	 * @param errorMessage what is wrong with it, e.g. "was greater than the length of the array"
	 */
	public otArgumentException(String argumentName, String errorMessage) {
		super(argumentName + " " + errorMessage);
	}
}
