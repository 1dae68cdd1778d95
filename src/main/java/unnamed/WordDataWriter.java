/*
 * Extends the HTML rewriter so that each block's character range is exported to a page script. For
 * every parsed block, onBlockEnd appends "[start,length]," to textBuilder, with lengths counted in
 * characters by countWords. The accumulated pairs are flushed as one pushWords script call
 * whenever the data-block_id changes, and again when text() is read. For example, blocks "In" and
 * "the" give "[0,2],[2,3],".
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class WordDataWriter extends HtmlRewriter
{
    protected MutableString textBuilder;
    protected long blockId = -1;
    /**
     * Running character count within the current block id; countWords adds string lengths, not
     * word counts.
     */
    protected int wordCount = 0;
    protected int wordCountStart = 0;

    public WordDataWriter()
    {
        textBuilder = new MutableString();
    }

    public final String text()
    {
        // The last group is flushed before reading. Because textBuilder is cleared by the flush, a
        // second call adds nothing new.
        flushWords();
        return super.text();
    }

    public final void onElementStart(ParserCancellable state, otXmlElement e)
    {
        String val = e.GetAttr("data-block_id");

        if (val != null)
        {
            long id = StringUtil.parseLeadingLong(OTString.fromString(val).value);

            // Only positive block ids are tracked; the same block id does not flush
            if (id > 0 && id != blockId)
            {
                if (blockId > 0) { flushWords(); }

                blockId = id;
                wordCount = 0;
                wordCountStart = 0;
            }
        }

        super.onElementStart(state, e);
    }

    private void flushWords()
    {
        if (textBuilder.buffer.length() > 0)
        {
            // Written into the main output, so the script follows the markup of the block group it
            // describes.
            builder.appendFormat(
                "<script type=\"text/javascript\">" +
                    "BiblePlus.WordData.pushWords(%1$d, [%2$s]);" +
                    "</script>", 
                new Object[] { blockId, textBuilder.buffer.toString() });
            textBuilder.clear();
        }
    }

    public final void onBlockStart(ParserCancellable state)
    {
        wordCountStart = wordCount;
        super.onBlockStart(state);
    }

    public final void onBlockEnd(ParserCancellable state)
    {
        textBuilder.appendString("[");
        textBuilder.appendInt(wordCountStart);
        textBuilder.appendString(",");
        textBuilder.appendInt(wordCount - wordCountStart);
        textBuilder.appendString("],");
        super.onBlockEnd(state);
    }

    public final void onPendingText(ParserCancellable state, String text)
    {
        countWords(text);
        super.onPendingText(state, text);
    }

    public final void onText(ParserCancellable state, String text)
    {
        countWords(text);
        super.onText(state, text);
    }

    public final void onRawText(ParserCancellable state, String text)
    {
        countWords(text);
        super.onRawText(state, text);
    }

    private void countWords(String text)
    {
        wordCount += text != null ? text.length() : 0;
    }
}
