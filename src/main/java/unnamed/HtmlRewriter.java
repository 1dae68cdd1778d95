/*
 * Rebuilds parsed markup into a string while rewriting links and media sources for in-app display.
 * Each start tag, text piece and end tag is appended to the shared builder in parse order. depth
 * marks a subtree that shouldRewrite rejected: every element and every piece of text inside it is
 * dropped until the matching end tag brings depth back to zero. Subclasses override shouldRewrite
 * and the block callbacks to filter or extend the output.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public class HtmlRewriter extends ComparableObject implements MarkupHandler
{
    /**
     * Count of open elements inside a rejected subtree; zero means output is being written.
     */
    protected int depth;
    protected MutableString builder;

    public HtmlRewriter()
    {
        builder = new MutableString();
    }

    public String text()
    {
        return builder.buffer.toString();
    }

    public void onBlockStart(ParserCancellable state) {}

    public void onElementStart(ParserCancellable state, otXmlElement e)
    {
        // A rejected element raises depth to 1 and every descendant raises it further.
        // onElementEnd lowers it again without writing, so neither the start tag nor the end tag
        // of any of these elements is emitted.
        if (depth > 0 || !shouldRewrite(e))
        {
            ++depth;
            return;
        }

        String val;
        DocumentParserBase scanner;

        // The scanner is null when the parse state is not a document parser. In that case only
        // anchors are handled, and their links are not resolved.
        scanner = ComparableObject.asType(state, DocumentParserBase.class);

        if (e.IsTagNamed("a"))
        {
            val = e.GetAttr("href");

            // The link moves from href to data-href. A non-empty value is first resolved against
            // the scanner, while an empty href is kept as an empty data-href.
            if (val != null)
            {
                if (scanner != null && val.length() > 0)
                {
                    val = scanner.resolveUrl(val);
                }

                e.RemoveAttr("href");
                e.SetAttr("data-href", val);
            }
        }
        else if (scanner != null && (e.IsTagNamed("img") || e.IsTagNamed("image")))
        {
            MutableString href;
            String attrName;

            e.SetAttr("track", null);

            attrName = "src";
            OTString valS = OTString.fromString(e.GetAttr(attrName));

            // SVG images keep their source in xlink:href
            if (valS.value.length() == 0)
            {
                valS = OTString.fromString(e.GetAttr("xlink:href"));

                if (valS.value.length() > 0)
                {
                    attrName = "xlink:href";
                }
            }

            // Sources starting with "http" (which includes https) are left untouched. Other
            // sources are unescaped and mapped to an in-app resource URL.
            if (!valS.startsWithIgnoreCase("http", false))
            {
                valS = EntityUnescaper.unescapeToTextNode(valS, null);
                href = rewriteResource(scanner, e, valS);

                // The attribute is replaced only when rewriting produced a non-empty path.
                if (href != null && href.buffer.length() > 0)
                {
                    e.SetAttr(attrName, href.buffer.toString());
                }
            }
        }
        else if (scanner != null && e.IsTagNamed("video"))
        {
            val = e.GetAttr("poster");

            if (val != null)
            {
                OTString valS = OTString.fromString(val);

                // A non-http poster is rewritten, and src is removed so the element keeps only the
                // rewritten poster.
                if (!valS.startsWithIgnoreCase("http", false))
                {
                    MutableString href = rewriteResource(scanner, e, valS);
                    e.SetAttr("poster", href.buffer.toString());
                    e.RemoveAttr("src");
                }
            }
        }

        e.AppendStartTagString(builder);
    }

    private static MutableString rewriteResource(DocumentParserBase scanner, otXmlElement e, OTString href)
    {
        long docId = scanner.getChapterId();
        otLibrary db = otLibrary.getInstance();
        LibraryDocument chapter = db.getDocumentCached(docId);
        Book epub = (chapter == null ? null : chapter.getBookInfo());
        EpubPublication pkg = (epub == null ? null : epub.getPackage());

        String url = Base64Codec.toResourcePath(href).buffer.toString();
        url = scanner.resolveUrl(url);

        TextSource item = (pkg == null ? null : pkg.findEntry(url));

        if (item != null)
        {
            e.SetAttr("data-idref", item.getText());
            e.SetAttr("data-rootpath", pkg.getEntryPath(item));
        }

        MutableString path = Base64Codec.toEntryPath(OTString.fromString(url));
        return MutableString.format("otimg://%d/%s", docId, path.buffer.toString());
    }

    public final void onElementEnd(ParserCancellable state, otXmlElement e)
    {
        if (depth == 0)
        {
            e.AppendEndTagString(builder);
        }
        else
        {
            --depth;
        }
    }

    public void onBlockEnd(ParserCancellable state) {}

    /**
     * Pending text and raw text are escaped before they are appended. onText appends its text
     * unchanged.
     */
    public void onPendingText(ParserCancellable state, String text)
    {
        if (depth > 0)
            return;

        String encoded = Base64Codec.escapeText(text);
        builder.appendString(encoded);
    }

    public void onText(ParserCancellable state, String text)
    {
        if (depth > 0)
            return;

        builder.appendString(text);
    }

    public void onRawText(ParserCancellable state, String text)
    {
        if (depth > 0)
            return;

        String encoded = Base64Codec.escapeText(text);
        builder.appendString(encoded);
    }

    /**
     * Hook for subclasses. Returning false drops the element together with its whole subtree and
     * its text.
     */
    public boolean shouldRewrite(otXmlElement e)
    {
        return true;
    }
}
