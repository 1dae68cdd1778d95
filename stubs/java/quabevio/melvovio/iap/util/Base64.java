/*
 * Stand-in for the web-safe Base64 decoder that KeyTool calls (the class is not in the project).
 * KeyTool uses it only to reveal the strings it hides (the billing key, the verification address and
 * its fields); by this project's rule those are not decoded, so this decoder decodes nothing: every
 * call fails the way a bad input does, KeyTool answers null, and purchase verification can't pass.
 */
package quabevio.melvovio.iap.util;

public class Base64 {

    public static byte[] decodeWebSafe(String source) throws Base64DecoderException {
        throw new Base64DecoderException("hidden strings are not decoded in this build");
    }
}
