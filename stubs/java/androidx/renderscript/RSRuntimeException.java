/*
 * Stand-in for androidx.renderscript.RSRuntimeException (the RenderScript support library is not
 * served by Maven Central). The blur stand-in (eightbitlab.com.blurview) does not use RenderScript,
 * so nothing throws it here; the app's callers catch it.
 */
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String message) {
        super(message);
    }
}
