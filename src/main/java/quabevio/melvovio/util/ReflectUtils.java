/*
 * Declares a class that holds only a private log tag.
 */
package quabevio.melvovio.util;

public class ReflectUtils {

	private static final String TAG = ReflectUtils.class.getSimpleName();

}
