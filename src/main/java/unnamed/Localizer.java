/*
 * Static gateway that resolves string keys through the ILocalizer taken once from the IoC graph
 * when the class initializes.
 */
package unnamed;

import core.otFoundation.application.android.IoC;
import core.otReader.localization.ILocalizer;

public final class Localizer
{
	private static final ILocalizer localizer = IoC.Graph().getLocalizer();

	public static String localize(String key) {
		return Localizer.localizer.getStringResource(key);
	}
}
