package core.otReader.localization;

/**
 * Looks up the application's localized strings.
 */
public interface ILocalizer {

	String getStringResource(String key);
}
