/*
 * Stand-in for the Blowfish (ECB) cipher that KeyTool calls (the class is not in the project).
 * KeyTool uses it only to reveal the billing key it hides; by this project's rule that key is not
 * decoded, so this cipher deciphers nothing.
 */
package quabevio.melvovio.iap.util;

public class BlowfishECB {

    public BlowfishECB(String key) {
    }

    public void decrypt(byte[] input, int inputOffset, byte[] output, int outputOffset, int length) {
        throw new UnsupportedOperationException("hidden strings are not decoded in this build");
    }
}
