/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package quabevio.melvovio.util;

public class LocalizedString {}
