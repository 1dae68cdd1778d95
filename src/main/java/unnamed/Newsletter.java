/*
 * Builds newsletter sign-up settings from the "newsletter" object of a JSON value: explicit and
 * default flags plus localized label and legal texts. fromJson returns null when value or that
 * object is missing, and when explicit is true but the label text is null or empty; otherwise the
 * two flags come from the "explicit" and "default" booleans.
 */
package unnamed;

import core.otFoundation.localization.otLocalizedString;

public final class Newsletter extends ComparableObject
{
	public static Newsletter fromJson(JsonObjectValue value)
	{
		JsonObjectValue newsletter = (value == null ? null : value.getObject("newsletter"));
		otLocalizedString legal;
		legal = (newsletter == null) ? null : otLocalizedString.WithJson(newsletter.getField("legal"));

		boolean defaultExplicit = (newsletter == null) ? false : newsletter.getBoolean("explicit");

		otLocalizedString label = (newsletter == null) ? null : otLocalizedString.WithJson(newsletter.getField("label"));

		// if text is empty (label) then we should ignore this
		boolean hasLabel = (label != null && !(OTString.isNullOrEmpty(label.GetString())));
		// a newsletter with no label is only kept when it is not explicit.
		if (newsletter != null && (defaultExplicit == false || hasLabel))
		{
			Newsletter result = new Newsletter();
			result.explicit = defaultExplicit;
			result.defaultOn = newsletter.getBoolean("default");
			result.labelText = legal;
			result.legalText = label;
			return result;
		}
		else
			return null;
	}

	public final String getLegal() { return this.legalText == null ? null : this.legalText.GetString(); }
	public final String getLabel() { return this.labelText == null ? null : this.labelText.GetString(); }
	public final boolean isExplicit() { return this.explicit; }
	public final boolean isDefault() { return this.defaultOn; }

	protected otLocalizedString legalText;
	protected otLocalizedString labelText;
	protected boolean defaultOn;
	/**
	 * Starts true, but fromJson overwrites it with the parsed value.
	 */
	protected boolean explicit = true;
}
