package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Renders the markup of a selected range of a book as HTML, leaving out footnotes, verse numbers
 * and headings as the display settings ask. Static content, or a range that cannot be read from
 * the book, renders as the selected text itself.
 */
public class HtmlFragmentRenderer extends HtmlRewriter
{
    private static final RegexMatcher FOOTNOTE_CLASS = new RegexMatcher("\\bfootnote\\b");
    private static final RegexMatcher VERSE_NUMBER_CLASS = new RegexMatcher("\\b(?:vnum|chapter-num)\\b");

    protected long docId;
    protected OTString selectedText;
    protected Location start;
    protected Location end;
    protected DisplaySettings settings;

    public HtmlFragmentRenderer(long docId, OTString selectedText, Location start, Location end, DisplaySettings settings)
    {
        this.docId = docId;
        this.selectedText = selectedText;
        this.start = start;
        this.end = end;
        this.settings = settings != null ? settings : DisplaySettings.createDefault();
    }

    /** The HTML of the range. */
    public final OTString render()
    {
        this.builder.clear();
        this.depth = 0;
        Book book = this.docId > 0 ? otLibrary.getInstance().getEpubByProductId(this.docId) : null;
        if (book != null && this.start != null) {
            otVerseLocation startVerse = this.start.asVerseLocation();
            otVerseLocation endVerse = this.end == null ? null : this.end.asVerseLocation();
            if (startVerse != null && (this.end == null || endVerse != null)) {
                startVerse = otVerseLocation.copyOf(startVerse);
                startVerse.setId(this.docId);
                new VerseRangeWalker(startVerse, endVerse).walk(DocumentParserBase.create(book), this);
            }
            else {
                otEPubWordLocation startWord = this.start.findWordLocation();
                otEPubWordLocation endWord = this.end == null ? null : this.end.findWordLocation();
                // the end is the selection's last word; the walker stops where its end word starts
                if (endWord != null)
                    endWord = otEPubWordLocation.create(endWord.getId(), endWord.getBlockId(), endWord.wordIndex + 1);
                if (startWord != null)
                    new SectionRangeHandler(startWord, endWord).parseChapter(DocumentParserBase.create(book), this);
            }
        }
        if (this.builder.buffer.length() == 0 && this.selectedText != null)
            this.builder.appendString(Base64Codec.escapeText(this.selectedText.value));
        return new OTString(this.builder.buffer.toString());
    }

    @Override
    public boolean shouldRewrite(otXmlElement e)
    {
        String cls = e.GetAttr("class");
        if (cls != null) {
            if (!this.settings.isShowFootnotes() && FOOTNOTE_CLASS.find(cls))
                return false;
            if (!this.settings.isShowVerseNumbers() && VERSE_NUMBER_CLASS.find(cls))
                return false;
        }
        if (!this.settings.isShowHeadings()) {
            for (int level = 1; level <= 6; level++) {
                if (e.IsTagNamed("h" + level))
                    return false;
            }
        }
        return true;
    }

    /**
     * The plain text of an HTML fragment: tags dropped (block ends and line breaks become
     * spaces), entities decoded, runs of whitespace collapsed.
     */
    public static String extractText(String html)
    {
        if (html == null)
            return null;
        String s = html.replaceAll("(?is)<(script|style)\\b.*?</\\1\\s*>", "");
        s = s.replaceAll("(?i)<br\\s*/?>|</(p|div|li|h[1-6]|tr)\\s*>", " ");
        s = s.replaceAll("(?s)<[^>]*>", "");
        s = StringEscapeUtils.unescapeHtml4(s);
        s = s.replace('\u00a0', ' ');
        return s.replaceAll("\\s+", " ").trim();
    }
}
