/*
 * Holds a parsed publication (settings, manifest entries keyed by id, spine pages and images) and
 * resolves hrefs against it. The lookup helpers go through the overridable getEntries and getPages
 * rather than the fields, so a subclass that serves data from elsewhere still drives href
 * resolution, entry search and page lookup. The package path set through setPath is the base for
 * relative hrefs, and findPage memoizes its results in pageCache under lock.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;

public class EpubPublication extends ComparableObject
{
	protected String path;

	protected Object lock = new Object();

	protected BookSettings metadata;
	protected DefaultValueMap<String, TextSource> entries;
	protected TypedArray2<NodeRef> pages;
	protected DefaultValueMap<String, ItemInfo> images;
	/**
	 * Maps an entry's getText value to the spine page found for it; it is read and written only
	 * inside lock.
	 */
	protected DefaultValueMap<String, NodeRef> pageCache;

	public EpubPublication(BookSettings metadata, DefaultValueMap<String, TextSource> entries,
		TypedArray2<NodeRef> pages, DefaultValueMap<String, ItemInfo> images)
	{
		this.metadata = metadata;
		this.entries = entries;
		this.pages = pages;
		this.images = images;

		this.pageCache = new DefaultValueMap<String, NodeRef>(NodeRef.class);
	}

	public final String getPath()
	{
		return this.path;
	}

	public final void setPath(String value)
	{
		this.path = value;
	}

	public final BookSettings getMetadata()
	{
		return this.metadata;
	}

	public DefaultValueMap<String, TextSource> getEntries()
	{
		return this.entries;
	}

	public TypedArray2<NodeRef> getPages()
	{
		return this.pages;
	}

	public DefaultValueMap<String, ItemInfo> getImages()
	{
		return this.images;
	}

	public TextSource getEntryById(String id)
	{
		DefaultValueMap<String, TextSource> entryMap = this.entries;
		if (entryMap != null)
		{
			return entryMap.get(id);
		}
		return null;
	}

	public final TextSource getEntryForPage(NodeRef page)
	{
		if (page != null)
		{
			return getEntryById(page.getPath());
		}
		return null;
	}

	public NodeRef getPage(long index)
	{
		TypedArray2<NodeRef> pageList = this.pages;
		// A negative or out-of-range index, or a missing page array, gives null rather than an
		// exception.
		if (pageList != null && index >= 0 && index < pageList.Length())
		{
			return this.pages.GetAt(index);
		}
		return null;
	}

	public int getPageCount()
	{
		TypedArray2<NodeRef> pageList = this.pages;
		return pageList == null ? 0 : pageList.Length();
	}

	public final String getEntryPath(TextSource entry)
	{
		if (entry == null) return null;

		String href = entry.getLabel();
		if (href == null || href.length() == 0) return null;

		// Absolute hrefs pass through unchanged.
		if (href.charAt(0) == '/') return href;
		// Relative hrefs are resolved against the directory part of the book path
		MutableString builder = new MutableString("/");
		OTString base = OTString.fromString(this.path);
		// Keeps the path up to and including its last '/'. For example, path 'OEBPS/content.opf'
		// and href 'Text/c1.xhtml' give '/OEBPS/Text/c1.xhtml'; a path without '/' gives '/' plus
		// the href.
		builder.appendOtString(base.substring2(0, StringUtils.lastIndexOf(this.path, '/') + 1));
		builder.appendString(href);
		return builder.buffer.toString();
	}

	public final String resolveHref(String href)
	{
		OTString target = OTString.fromString(href);
		// The '#' fragment is cut off before matching, so 'c1.xhtml#p3' is compared as 'c1.xhtml'.
		if (target.indexOfFrom(0, '#') >= 0)
		{
			target = target.substring2(0, target.indexOfFrom(0, '#'));
		}

		DefaultValueMap<String, TextSource> entryMap = getEntries();
		if (entryMap == null) return null;
		// Returns the path of the first entry, in map iteration order, whose normalized label
		// passes the containsOption check against the target.
		for (String key : entryMap)
		{
			TextSource entry = entryMap.get(key);
			if (target.containsOption(Base64Codec.normalizeHref(OTString.fromString(entry.getLabel())).value.toString(), false))
			{
				return getEntryPath(entry);
			}
		}

		return null;
	}

	public final NodeRef findPage(String href)
	{
		TextSource entry = findEntry(href);
		if (entry == null) return null;

		String text = entry.getText();
		synchronized(this.lock)
		{
			NodeRef page = this.pageCache.get(text);
			if (page != null)
			{
				return page;
			}
			TypedArray2<NodeRef> pageList = getPages();
			for (NodeRef p : pageList)
			{
				// Checks reference equality first, then StringUtils.equals, which also treats two
				// nulls as equal.
				if (text == p.getPath() || StringUtils.equals(text, p.getPath()))
				{
					page = p;
					break;
				}
			}

			// The result is stored under the entry text even when no page matched.
			this.pageCache.put2(text, page);
			return page;
		}
	}

	public final TextSource findEntry(String href)
	{
		DefaultValueMap<String, TextSource> entryMap = getEntries();
		for (String key : entryMap)
		{
			TextSource entry = entryMap.get(key);
			String entryPath = getEntryPath(entry);
			if (Base64Codec.normalizeHref(OTString.fromString(entryPath)).containsOption(href, false))
			{
				return entry;
			}
		}

		return null;
	}

	public final TypedArray2<TextSource> findEntries(String pattern)
	{
		DefaultValueMap<String, TextSource> entryMap = getEntries();
		if (entryMap == null) return null;

		TypedList<TextSource> resultList = new TypedList<TextSource>(TextSource.class);
		// The pattern is a regular expression, matched anywhere in each entry's label through
		// find.
		RegexMatcher re = new RegexMatcher(pattern);
		for (String key : entryMap)
		{
			TextSource entry = entryMap.get(key);
			if (re.find(entry.getLabel()))
			{
				resultList.Append(entry);
			}
		}
		return resultList.ToArray();
	}
}
