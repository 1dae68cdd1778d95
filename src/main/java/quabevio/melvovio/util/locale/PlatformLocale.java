/*
 * Tells whether the device's default locale language is Spanish or Portuguese, through one shared
 * instance created when the class loads. Each check reads Locale.getDefault() when it is called,
 * so a locale change shows up on the next call.
 */
package quabevio.melvovio.util.locale;

import java.util.Locale;

public class PlatformLocale {

	private static PlatformLocale ourInstance = new PlatformLocale();
	public static PlatformLocale getInstance() {
		return ourInstance;
	}

	private PlatformLocale() {
	}

	private static String LANGUAGE_SPANISH = "es";
	private static String LANGUAGE_PORTUGUESE = "pt";

	public boolean Spanish(){
		String primaryLanguage = Locale.getDefault().getLanguage();
		// This is a substring test, not an equality test, so any language code that contains "es"
		// counts as Spanish.
		if (primaryLanguage.contains(LANGUAGE_SPANISH)) {
			return true;
		}
		return false;
	}

	public boolean Portuguese(){
		String primaryLanguage = Locale.getDefault().getLanguage();
		if (primaryLanguage.contains(LANGUAGE_PORTUGUESE)) {
			return true;
		}
		return false;
	}

	public boolean SpanishOrPortuguese(){
		return Spanish() || Portuguese();
	}

}
