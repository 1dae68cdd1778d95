/*
 * Manifest entry held in memory: getText returns the href, getLabel the media type and
 * getDescription the fallback given to the constructor, while formatText looks a key up in the
 * attributes map.
 */
package unnamed;

public final class ManifestItem2 extends ComparableObject implements TextSource
{
	DefaultValueMap<String, String> attributes = new DefaultValueMap<String, String>(String.class);
	private String href;
	private String mediaType;
	private String fallback;

	public ManifestItem2(String href, String mediaType, String fallback)
	{
		this.href = href;
		this.mediaType = mediaType;
		this.fallback = fallback;
	}

	@Override
	public final String getText()
	{
		return this.href;
	}

	@Override
	public final String getLabel()
	{
		return this.mediaType;
	}

	@Override
	public final String getDescription()
	{
		return this.fallback;
	}

	@Override
	public final String formatText(String key)
	{
		return this.attributes.get(key);
	}
}
