/*
 * Builds a contents tree from an NCX document. The package metadata's `getNotes` value is used as
 * a manifest id to find the item, which is opened and parsed into a DOM. The parser then finds the
 * first `navMap` element and turns each top-level `navPoint` under it into a `ContentsNode`. The
 * root is an `NcxToc` titled with the localized contents string, and each node gets the metadata
 * `getCreatedAt` value as its book key.
 */
package unnamed;

import core.otFoundation.xml.dom2.otDomParser;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

public class NcxToc extends ContentsNode
{
	//region API
	
	public static ContentsNode parseNcxToc(Book book)
	{
		EpubPublication bookPackage = book.getPackage();
		BookSettings meta = bookPackage.getMetadata();

		// A book without this metadata value has no NCX table of contents, and null is returned.
		String href = meta.getNotes();
		if (href == null) return null;

		// The metadata value is looked up as a manifest entry id, and null is returned when no
		// entry has it.
		TextSource file = bookPackage.getEntryById(href);
		if (file == null) return null;

		RandomAccessStream stream = book.openItem(file);
		if (stream == null) return null;

		otDomTree document;
		try
		{
			document = otDomParser.CreateDOMFromStream(stream);
		}
		finally
		{
			// Disposed in `finally` so the stream is released even if parsing throws.
			if (stream != null) stream.Dispose();
		}

		otXmlElement root = document.GetRootElement();
		if (root == null) return null;

		otXmlElement navMap = findNavMap(root);
		if (navMap == null) return null;

		long createdAt = meta.getCreatedAt();
		IndexedIterable<otXmlNode> contents = navMap.GetChildren();
		TypedArray2<ContentsEntry> children = null;
		// Only `navPoint` elements directly under `navMap` become top-level entries; any other
		// child is ignored.
		if (contents != null)
		{
			TypedList<ContentsEntry> entries = new TypedList<ContentsEntry>(ContentsEntry.class); 
			for (int i = 0; i < contents.Length(); i++)
			{
				otXmlElement child = ComparableObject.asType(contents.GetAt(i), otXmlElement.class);
				if (child == null)
					continue;

				if (child.GetName() == "navpoint" ||
						StringUtils.equalsIgnoreCase(child.GetName(), "navpoint"))
				{
					ContentsEntry entry = parseNavPoint(child, createdAt);
					// Unlike nested points, a top-level entry is appended even when
					// `parseNavPoint` returned null.
					entries.Append(entry);
				}
			}

			children = entries.ToArray();
		}

		// If `contents` was null, `children` stays null and the root ends up with an empty child
		// list.
		return new NcxToc(book, children);
	}

	//endregion

	//region Ctor & parsing methods
	
	public NcxToc(Book book) 
	{
		// Gives a root with no children, because null is replaced by an empty array.
		this(book, null);
	}

	protected NcxToc(Book book, TypedArray2<ContentsEntry> children)
	{
		// Root node: located by book id, titled with the localized table-of-contents string, with
		// no href; its children are the top-level entries.
		super
		(
			book.getBookId(),
			Localizer.localize("toc_table_of_contents"),
			null,
			children
		);
	}	
	
	/**
	 * Depth-first, pre-order search for the first element named `navMap` in any case; returns null
	 * if none exists.
	 */
	private static otXmlElement findNavMap(otXmlElement container)
	{
		if (container.GetName() == "navmap" ||
				StringUtils.equalsIgnoreCase(container.GetName(), "navmap"))
		{
			return container;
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

	private static ContentsEntry parseNavPoint(otXmlElement element, long createdAt)
	{
		IndexedIterable<otXmlNode> contents = element.GetChildren();

		if (contents.Length() <= 0)
			return null;

		TypedList<ContentsEntry> entries = new TypedList<ContentsEntry>(ContentsEntry.class);
		String label = null;
		String href = null;

		for (int i = 0; i < contents.Length(); i++)
		{
			otXmlElement child = ComparableObject.asType(contents.GetAt(i), otXmlElement.class);
			if (child == null) continue;

			if (child.GetName() == "content" ||
					StringUtils.equalsIgnoreCase(child.GetName(), "content"))
			{
				href = child.GetAttr("src");
			}
			else if (child.GetName() == "navlabel" ||
					StringUtils.equalsIgnoreCase(child.GetName(), "navlabel"))
			{
				// If a label holds several `text` elements, the last one becomes the label.
				IndexedIterable<otXmlNode> labels = child.GetChildren();
				for (int j = 0; j < labels.Length(); j++)
				{
					otXmlElement text = ComparableObject.asType(labels.GetAt(j), otXmlElement.class);
					if (text != null && (text.GetName() == "text" ||
							StringUtils.equalsIgnoreCase(text.GetName(), "text")))
					{
						label = text.GetText();
					}
				}
			}
			else if (child.GetName() == "navpoint" ||
					StringUtils.equalsIgnoreCase(child.GetName(), "navpoint"))
			{
				ContentsEntry entry = parseNavPoint(child, createdAt);
				// Nested points with no child nodes come back null and are left out.
				if (entry != null) entries.Append(entry);
			}
		}

		return new ContentsNode(createdAt, label, href, entries.ToArray());
	}
	
	//endregion
}
