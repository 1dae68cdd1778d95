package quabevio.melvovio.iap.util;

/** Thrown when KeyTool's text can't be decoded. */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
