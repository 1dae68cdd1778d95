/*
 * Finds the word location of a target bookmark while a chapter is parsed. Before parsing, the
 * caller sets target (it must be non-null) and searching; when searching is true, onElementStart
 * clears it at the data-verse element equal to the target's verse. After that, each block with
 * text outside footnote-like elements advances targetCounter. When the counter equals the target's
 * end offset, or its raw offset if it has none, found is set from the current block id and word
 * index, and parsing is cancelled.
 */
package unnamed;

import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class WordLocator extends ComparableObject implements MarkupHandler
{
    public Bookmark target = null;
    public otEPubWordLocation found = null;
    public boolean searching = false;
    private boolean textSeen = false;
    private int depth = 0;
    private RegexMatcher footnotePattern;
    private int targetCounter = 0;
    /**
     * Block id from the most recent data-block_id attribute.
     */
    private long blockStart;
    /**
     * Blocks ended since that block id, counting blocks without text too.
     */
    private long wordIndex;
    
    public WordLocator()
    {
        footnotePattern = new RegexMatcher("\\b(?:footnote|vnum|chapter-num)\\b");
    }
    
    public final void onElementStart(ParserCancellable state, otXmlElement e)
    {
        adjustDepth(e, true);
        
        String val = e.GetAttr("data-block_id");
        if (val != null)
        {
            blockStart = StringUtil.parseLeadingLong(OTString.fromString(val).value);
            wordIndex = 0;
        }
        
        // Verse matching applies only to bookmarks with an end offset. For other bookmarks,
        // searching is never cleared here.
        if (searching && target.hasEndOffset())
        {
            val = e.GetAttr("data-verse");
            if (val != null)
            {
                otVerseLocation found = otVerseLocation.parse(OTString.fromString(val));
                long ret = found.compareTo(target.getVerseLocation());
                
                if (ret == 0)
                {
                    searching = false;
                }
            }
        }
    }
    
    public final void onElementEnd(ParserCancellable state, otXmlElement e)
    {
        adjustDepth(e, false);
    }
    
    private void adjustDepth(otXmlElement e, boolean start)
    {
        String className = e.GetAttr("class");
        
        if (className == null) {
            return;
        }
        
        if (footnotePattern.find(className))
        {
            depth += (start ? 1 : -1);
        }
    }
    
    public final void onBlockStart(ParserCancellable state)
    {
        textSeen = false;
    }
    
    public final void onPendingText(ParserCancellable state, String text)
    {
        if (depth == 0)
        {
            textSeen = true;
        }
    }
    
    public final void onBlockEnd(ParserCancellable state)
    {
        // targetCounter is never reset. For a raw offset of 2 with searching false, the third text
        // block sets found.
        if (!searching && textSeen)
        {
            long start = target.hasEndOffset() ? target.getEndOffset() : target.getRawOffset();
            
            if (targetCounter == start)
            {
                found = otEPubWordLocation.create(target.getProductId(), blockStart, wordIndex);
                state.cancel();
            }
            
            ++targetCounter;
        }
        
        ++wordIndex;
    }
    
    public final void onText(ParserCancellable state, String text) {}
    public final void onRawText(ParserCancellable state, String text) {}
}
