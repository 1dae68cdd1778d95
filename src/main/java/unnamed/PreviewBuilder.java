/*
 * Produces a short HTML preview starting at a book location, stopping after a block limit with a
 * trailing "..." and the truncated flag set. fromLocation dispatches on the location's type: a
 * verse walk, a section walk from a word location, or a direct parse from a spine offset. fromHtml
 * previews a raw fragment with no limit. Elements with a no-preview class are dropped through
 * shouldRewrite; all other rewriting comes from the base class.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubLocation;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class PreviewBuilder extends HtmlRewriter
{
    protected int count = 0;
    protected int limit;
    protected boolean truncated;
    
    /**
     * The type checks run as verse, then word, then spine location; any other type, or a book that
     * is not found, gives null. Each branch builds with the fixed limit of 30 blocks.
     */
    public static PreviewBuilder fromLocation(Location range, int limit)
    {
        final int DEFAULT_LIMIT = 30;
        Book epub;
        PreviewBuilder pb;
        DocumentParserBase scanner;
        otVerseLocation verseLimit = ComparableObject.asType(range, otVerseLocation.class);
        
        if (verseLimit != null)
        {
            otLibrary db = otLibrary.getInstance();
            epub = db.getEpubByProductId(verseLimit.getProductId());
            if (epub == null) return null;
            pb = new PreviewBuilder(DEFAULT_LIMIT);
            VerseRangeWalker walker = new VerseRangeWalker(verseLimit, null);
            scanner = DocumentParserBase.create(epub);
            walker.walk(scanner, pb);
            return pb;
        }
        
        otEPubWordLocation wl = ComparableObject.asType(range, otEPubWordLocation.class);
        
        if (wl != null)
        {
            otLibrary db = otLibrary.getInstance();
            epub = db.getEpubByProductId(wl.getProductId());
            if (epub == null) return null;
            pb = new PreviewBuilder(DEFAULT_LIMIT);
            SectionRangeHandler walker = new SectionRangeHandler(wl, null);
            scanner = DocumentParserBase.create(epub);
            walker.parseChapter(scanner, pb);
            return pb;
        }
        
        otEPubLocation el = ComparableObject.asType(range, otEPubLocation.class);
        
        if (el != null)
        {
            return fromEPubLocation(el, DEFAULT_LIMIT);
        }
        
        return null;
    }
    
    /**
     * The preview HTML built so far (as text()).
     */
    public final String getText()
    {
        return text();
    }

    public final String getPreview()
    {
        return text();
    }

    public final boolean isTruncated()
    {
        return truncated;
    }
    
    /**
     * Opens the spine item for the section index, seeks to the stored offset and parses from
     * there. basePath lets relative links resolve. Without a matching document the builder is
     * returned empty, and the stream is disposed even when parsing throws.
     */
    public static PreviewBuilder fromEPubLocation(otEPubLocation range, int limit)
    {
        otLibrary db = otLibrary.getInstance();
        Book epub = db.getEpubByProductId(range.getProductId());
        if (epub == null) return null;
        
        PreviewBuilder pb = new PreviewBuilder(limit);
        StackedXmlHandler state = new StackedXmlHandler(pb);
        
        DocumentParserBase scanner = DocumentParserBase.create(epub);
        EpubPublication pkg = epub.getPackage();
        NodeRef toc = pkg.getPage(range.getSectionIndex());
        String basePath = pkg.getEntryPath(pkg.getEntryForPage(toc));
        EpubPublication epubPackage = epub.getPackage();
        TextSource document = (epubPackage == null ? null : epubPackage.getEntryForPage(toc));
        RandomAccessStream stream = (document == null ? null : epub.openItem(document));
        
        try
        {
            if (stream != null)
            {
                stream.Seek((int)range.getOffset(), 0);
                scanner.parse(stream, state, null, basePath);
            }
        }
        finally
        {
            if (stream != null) stream.Dispose();
        }
        
        return pb;
    }
    
    public static PreviewBuilder fromHtml(String html)
    {
        // A limit of -1 turns off truncation. The fragment is wrapped in a div so the parser sees
        // a single root.
        PreviewBuilder pb = new PreviewBuilder(-1);
        StackedXmlHandler writer = new StackedXmlHandler(pb);
        XHtmlStringParser scanner = new XHtmlStringParser();
        scanner.parse(OTString.format("<div>%1$s</div>", html).value, 
            writer);
        return pb;
    }
    
    private PreviewBuilder(int limit)
    {
        this.limit = limit;
        truncated = false;
    }
    
    public final void onBlockEnd(ParserCancellable state)
    {
        // The count grows only when a limit is set. With limit 30, the 30th block end appends
        // "...", cancels the parse and marks the result truncated.
        if (limit > 0 && ++count >= limit)
        {
            builder.appendString("...");
            state.cancel();
            truncated = true;
        }
    }
    
    public final boolean shouldRewrite(otXmlElement e)
    {
        String className = e.GetAttr("class");
        return className == null || 
            !RegexMatcher.matches(className, "\\bno-preview\\b");
    }
}
