package core.otFoundation.exception;

/**
 * Thrown when a required argument is null; carries the name of the argument.
 */
public class otArgumentNullException extends otArgumentException {

	protected String mArgumentName;

	public otArgumentNullException(String argumentName) {
		super("Argument must not be null: " + argumentName);
		mArgumentName = argumentName;
	}

	public String GetArgumentName() {
		return mArgumentName;
	}
}
