package unnamed;

import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds a contents tree from an EPUB 3 navigation document. It walks the package entries and
 * stops at the first one whose `formatText("nav")` is non-null. That item is opened, parsed into a
 * DOM, searched for a `nav` element typed `toc`, and its first `ol` child is turned into nested
 * `ContentsNode`s. The stream is disposed in `finally`, so the parser always releases it.
 */
public final class Epub3Toc extends NcxToc
{
	//region API
	
	public static ContentsNode parseEpub3Toc(Book book)
	{
		EpubPublication bookPackage = book.getPackage();
		BookSettings meta = bookPackage.getMetadata();

		DefaultValueMap entries = bookPackage.getEntries();
		IndexedIterable<String> keys = entries.snapshotKeys();
		// Iterates a key snapshot taken before the loop.
		for (int i = 0, c = keys.Length(); i < c; i++) 
		{
			TextSource href = (TextSource)entries.get(keys.GetAt(i));
			// Entries that give null here are skipped, and the first non-null one decides the
			// result.
			String mediaType = href.formatText("nav");
			if (mediaType == null) 
				continue;

			RandomAccessStream file = book.openItem(href);
			// Unlike the checks below, these early returns end the whole search instead of trying
			// the next entry.
			if (file == null)
				return null;

			otDomTree document;
			try
			{
				document = otDomParser.CreateDOMFromStream(file);
			}
			finally
			{
				if (file != null) file.Dispose();
			}

			otXmlElement root = document.GetRootElement();
			if (root == null) return null;

			otXmlElement navMap = findNavMap(root);
			if (navMap == null) return null;

			IndexedIterable<otXmlNode> contents = navMap.GetChildren();
			otXmlElement inner = null;
			// Stops at the first element child named `ol`; text and other elements are skipped.
			for (int j = 0; inner == null && j < contents.Length(); j++)
			{
				inner = ComparableObject.asType(contents.GetAt(j), otXmlElement.class);

				// Each tag test here and below checks reference equality first and then a
				// case-insensitive match, so `OL` is accepted too.
				if (inner != null && inner.GetName() != "ol"
						&& !StringUtils.equalsIgnoreCase(inner.GetName(), "ol"))
				{
					inner = null;
				}
			}

			// Without an `ol` the loop moves on to the next entry; each node gets the metadata
			// `getCreatedAt` value as its book key.
			if (inner != null)
			{
				TypedArray2<ContentsEntry> entries2 = parseNavPoint(inner, meta.getCreatedAt()); 
				return new Epub3Toc(entries2, book);
			}
		}

		return null;
	}

	//endregion

	//region Ctor & parsing methods
	
	private Epub3Toc(TypedArray2<ContentsEntry> entries, Book book) 
	{
		super(book, entries);
	}

	/**
	 * Depth-first, pre-order search that returns the first `nav` element whose `epub:type` is
	 * `toc`, in any case.
	 */
	private static otXmlElement findNavMap(otXmlElement container) 
	{
		if (container.GetName() == "nav" ||
				StringUtils.equalsIgnoreCase(container.GetName(), "nav"))
		{
			String type = container.GetAttr("epub:type");
			if (type != null && (type == "toc" ||
					StringUtils.equalsIgnoreCase(type, "toc")))
			{
				return container;	
			}
		}

		IndexedIterable<otXmlNode> contents = container.GetChildren();
		for (int i = 0; i < contents.Length(); i++)
		{
			otXmlElement child = ComparableObject.asType(contents.GetAt(i), otXmlElement.class);
			if (child != null)
			{
				otXmlElement result = findNavMap(child);
				if (result != null) return result;
			}
		}

		return null;
	}

	/**
	 * Turns each `li` child of an `ol` into an entry and ignores every other child.
	 */
	private static TypedArray2<ContentsEntry> parseNavPoint(otXmlElement element, long createdAt)
	{
		TypedList<ContentsEntry> entries = new TypedList<ContentsEntry>(ContentsEntry.class);
		IndexedIterable<otXmlNode> contents = element.GetChildren();
		for (int i = 0; i < contents.Length(); i++)
		{
			otXmlElement inner = ComparableObject.asType(contents.GetAt(i), otXmlElement.class);
			if (inner == null) continue;

			if (inner.GetName() == "li" ||
					StringUtils.equalsIgnoreCase(inner.GetName(), "li"))
			{
				ContentsEntry entry = parseNavItem(inner, createdAt);	

				entries.Append(entry);
			}
		}

		TypedArray2<ContentsEntry> result = entries.ToArray();
		// Returns null rather than an empty array, and `ContentsNode` then substitutes an empty
		// child list, so the item becomes a leaf.
		return result.Length() > 0 ? result : null;
	}

	private static ContentsEntry parseNavItem(otXmlElement element, long createdAt)
	{
		IndexedIterable<otXmlNode> contents = element.GetChildren();

		// An `li` with no child nodes at all yields null.
		if (contents.Length() <= 0) return null;

		String label = null;
		String href = null;
		TypedArray2<ContentsEntry> children = null;

		for (int i = 0; i < contents.Length(); i++)
		{
			otXmlElement inner = ComparableObject.asType(contents.GetAt(i), otXmlElement.class);
			if (inner == null) continue;

			// A nested `ol` becomes the child list; if several are present, the last one wins.
			if (inner.GetName() == "ol" ||
					StringUtils.equalsIgnoreCase(inner.GetName(), "ol"))
			{
				children = parseNavPoint(inner, createdAt);
			}
			else if (inner.GetName() == "a" ||
					StringUtils.equalsIgnoreCase(inner.GetName(), "a") ||
					inner.GetName() == "span" ||
					StringUtils.equalsIgnoreCase(inner.GetName(), "span"))
			{
				OTString text = OTString.fromString(inner.GetText());
				// When the visible text is empty or blank, the `title` attribute is used as the
				// label instead.
				if (text.value.length() == 0 || Base64Codec.isBlankOtString(text))
				{
					text = OTString.fromString(inner.GetAttr("title"));
				}

				label = text.value;
				// Both `a` and `span` give a label, but only `a` gives an href, so a `span` item
				// has no target.
				if (inner.GetName() == "a" ||
						StringUtils.equalsIgnoreCase(inner.GetName(), "a"))
				{
					href = inner.GetAttr("href");
				}
			}
		}

		return new ContentsNode(createdAt, label, href, children);
	}
	
	//endregion
}
