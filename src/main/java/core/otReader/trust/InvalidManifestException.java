package core.otReader.trust;

import core.otFoundation.exception.otException;

/**
 * Thrown when a signed manifest cannot be trusted: its signature is missing, cannot be decoded or
 * does not verify, or its content is not a JSON object.
 */
public class InvalidManifestException extends otException {
	public InvalidManifestException(String errorMessage) {
		super(errorMessage);
	}
}
