/*
 * Builds an HTML snippet of a book passage around search hits, wrapping hit text in a searchHit
 * mark. buildSnippet chooses a verse walk or a section walk and feeds the parser's callbacks into
 * one instance. The handler tracks the current block id, word offsets within the block and the
 * verse, the nesting of footnote-like and no-preview elements, and which bookmark the current
 * block matches. In skipping mode, open elements are buffered instead of written until the first
 * hit, then re-opened so the output stays nested. The method returns null when cancelled after
 * parsing.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

public final class PassageSnippet extends ComparableObject implements MarkupHandler
{
    protected CancelToken task;
    protected MutableString output;
    protected RegexMatcher footnotePattern;
    protected TypedList<Bookmark> matches;
    protected LinkedStack<otXmlElement> pendingElements;
    protected otVerseLocation verseLocation = null;
    /**
     * Count of text blocks seen since the last data-verse element, compared with a bookmark's end
     * offset.
     */
    protected long verseWordOffset;
    protected long blockId = -1;
    /**
     * Count of text blocks seen since the last data-block_id element, compared with a bookmark's
     * resolved offset.
     */
    protected long wordOffset;
    /**
     * Open footnote, vnum or chapter-num elements. Text inside them neither counts as a word nor
     * gets marked.
     */
    protected int depth;
    /**
     * Index in matches of the bookmark hit by the current block, or -1 when the block is not a
     * hit.
     */
    protected int hitIndex = -1;
    protected boolean wordSeen;
    protected boolean skipping;
    /**
     * Blocks counted after skipping ended; it drives the stop rule in onBlockEnd.
     */
    protected int snippetCount;
    protected int wordLimit;
    /**
     * Nesting depth inside a no-preview element; while above zero, nothing is written.
     */
    protected int hiddenDepth;
    
    public static String buildSnippet(TypedList<Bookmark> matches, CancelToken task)
    {
        // task must be non-null because it is read before anything else. Null or empty matches, or
        // a cancelled task, give an empty string.
        if (matches == null || matches.Length() == 0 || task.cancelled.get())
            return "";
        
        otLibrary db = otLibrary.getInstance();
        // The book is looked up from the first match's product id only.
        long productId = matches.GetAt(0).getProductId();
        Book epub = db.getEpubByProductId(productId);
        if (epub == null || task.cancelled.get())
            return "";
        
        // Walk by verse only for Bible books whose hit has a usable verse location
        boolean looksLikeBible = epub.hasCategory("bible");
        PassageSnippet ID = new PassageSnippet(matches, task);
        DocumentParserBase scanner = DocumentParserBase.create(epub);
        
        Bookmark match = matches.GetAt(0);
        otVerseLocation vl = match.findVerseLocation();
        
        if (vl != null)
        {
            // Out-of-range verse references fall back to block-based walking
            if (vl.getBook() >= 210 || vl.getChapter() >= 220 || vl.getVerseNumber() >= 220)
            {
                looksLikeBible = false;
            }
        }
        else
        {
            looksLikeBible = false;
        }
        
        if (looksLikeBible)
        {
            otEPubWordLocation wl = vl.findWordLocation();
            // The verse walk is kept only when the word location's book value equals the match's
            // start offset.
            if (wl != null && match != null)
            {
                if (wl.getBook() != match.getStartOffset())
                {
                    looksLikeBible = false;
                }
            }
        }
        
        if (looksLikeBible)
        {
            ID.skipping = false;
            VerseRangeWalker walker = new VerseRangeWalker(vl, null);
            walker.walk(scanner, ID);
        }
        else
        {
            // Buffer elements until the first hit, then stop after 20 blocks once all hits are found
            ID.skipping = true;
            ID.wordLimit = 20;
            otEPubWordLocation wordLocation;
            
            // Bookmarks with an end offset take their word location from the verse. Others address
            // block start offset at word 0.
            if (match.hasEndOffset())
            {
                wordLocation = vl != null ? vl.findWordLocation() : null;
            }
            else
            {
                wordLocation = otEPubWordLocation.create(productId, 
                    match.getStartOffset(), 0);
            }
            
            if (wordLocation == null)
            {
                return "";
            }
            
            SectionRangeHandler toc = new SectionRangeHandler(wordLocation, null);
            toc.parseChapter(scanner, ID);
        }
        
        String str = ID.output.buffer.toString();
        
        // A cancelled task yields null rather than a partial snippet.
        if (task.cancelled.get())
            return null;
        
        return str;
    }
    
    private PassageSnippet(TypedList<Bookmark> matches, CancelToken task)
    {
        this.task = task;
        this.output = new MutableString();
        this.footnotePattern = new RegexMatcher("\\b(?:footnote|vnum|chapter-num)\\b");
        // The bookmarks are copied into an owned list because onBlockEnd removes hits as they are
        // found; the caller's list is left as it was.
        this.matches = new TypedList<Bookmark>(Bookmark.class);
        
        for (Bookmark match : matches)
        {
            this.matches.Append(match);
        }
        
        pendingElements = new LinkedStack<otXmlElement>(otXmlElement.class);
    }
    
    public final void onElementStart(ParserCancellable state, otXmlElement e)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        // Runs before anything else so that text within this element sees the updated footnote
        // depth.
        adjustDepth(e, true);
        
        String val = e.GetAttr("data-block_id");
        if (val != null)
        {
            // A new block restarts the in-block word offset that bookmarks without an end offset
            // are compared against.
            wordOffset = 0;
            blockId = StringUtil.parseLeadingLong(OTString.fromString(val).value);
        }
        
        val = e.GetAttr("data-verse");
        if (val != null)
        {
            // A new verse restarts the verse word offset used by bookmarks that have an end
            // offset.
            verseLocation = null;
            verseLocation = otVerseLocation.parse(OTString.fromString(val));
            verseWordOffset = 0;
        }
        
        if (e.IsTagNamed("a"))
        {
            e.RemoveAttr("href");
        }
        
        String className = e.GetAttr("class");
        
        // Once inside a no-preview element, every nested start raises hiddenDepth and every end
        // lowers it, so the whole subtree stays hidden.
        if (hiddenDepth > 0 || (className != null && 
            RegexMatcher.matches(className, "\\bno-preview\\b")))
        {
            ++hiddenDepth;
        }
        
        if (skipping)
        {
            // img is neither pushed here nor popped in onElementEnd, which keeps pushes and pops
            // paired. The stack therefore always holds exactly the elements open at this point.
            if (!e.IsTagNamed("img"))
            {
                pendingElements.push(e);
            }
        }
        else if (hiddenDepth == 0)
        {
            e.AppendStartTagString(output);
        }
    }
    
    public final void onElementEnd(ParserCancellable state, otXmlElement e)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        adjustDepth(e, false);
        
        if (skipping)
        {
            if (!e.IsTagNamed("img"))
            {
                pendingElements.pop();
            }
        }
        else if (hiddenDepth == 0)
        {
            e.AppendEndTagString(output);
        }
        
        // Lowered only after the output check, so the closing tag of the no-preview element itself
        // is also suppressed.
        if (hiddenDepth > 0)
        {
            --hiddenDepth;
        }
    }
    
    private void adjustDepth(otXmlElement e, boolean start)
    {
        String className = e.GetAttr("class");
        
        if (className == null) {
            return;
        }
        
        if (footnotePattern.find(className))
        {
            depth += start ? 1 : -1;
        }
    }
    
    public final void onBlockStart(ParserCancellable state)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        wordSeen = false;
        hitIndex = -1;
        
        // The first bookmark that matches wins. A bookmark with an end offset matches when its
        // verse equals the current verse and its end offset equals verseWordOffset. Other
        // bookmarks match on block id plus resolved offset against wordOffset.
        for (int i = 0; i < matches.Length(); ++i)
        {
            Bookmark b = matches.GetAt(i);
            boolean hit = false;
            
            if (verseLocation != null && b.hasEndOffset() && 
                verseLocation.IsEqual(b.getVerseLocation()))
            {
                if (b.getEndOffset() == verseWordOffset)
                {
                    hit = true;
                }
            }
            else if (!b.hasEndOffset() &&
                b.getStartOffset() == blockId &&
                b.getResolvedOffset() == wordOffset)
            {
                hit = true;
            }
            
            if (hit)
            {
                hitIndex = i;
                break;
            }
        }
        
        // At the first hit, the start tags of the elements still open are written from the last
        // array index to the first. This lets the text that follows land inside its real
        // ancestors.
        if (skipping && hitIndex >= 0)
        {
            skipping = false;
            TypedArray2<otXmlElement> elements = pendingElements.toArray();
            
            for (int i = elements.Length() - 1; i >= 0; --i)
            {
                elements.GetAt(i).AppendStartTagString(output);
            }
        }
    }
    
    public final void onPendingText(ParserCancellable state, String text)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        // Only text outside footnote-like elements makes the block count as a word.
        if (depth == 0)
        {
            wordSeen = true;
        }
        
        if (skipping || hiddenDepth > 0)
            return;
        
        if (hitIndex >= 0 && depth == 0)
        {
            output.appendFormat("<mark class='searchHit'>%1$s</mark>", 
                new Object[] { text });
        }
        else
        {
            output.appendString(text);
        }
    }
    
    public final void onBlockEnd(ParserCancellable state)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        // Only blocks with counted text advance both offsets. A found hit is removed from the list
        // so the same bookmark cannot match a later block.
        if (wordSeen)
        {
            ++wordOffset;
            ++verseWordOffset;
            
            if (hitIndex >= 0)
            {
                matches.RemoveAt(hitIndex);
            }
        }
        
        if (depth == 0 || wordSeen)
        {
            if (!skipping)
            {
                ++snippetCount;
            }
            
            // wordLimit acts only as a switch here; the threshold is the literal 20. For example,
            // with two hits the parse stops once both are found and 20 blocks have been written.
            if (wordLimit > 0 && snippetCount >= 20 && matches.Length() == 0)
            {
                state.cancel();
            }
        }
    }
    
    public final void onText(ParserCancellable state, String text)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        // onText and onRawText append unescaped and unmarked text, and only when output is active.
        if (skipping || hiddenDepth > 0)
            return;
        
        output.appendString(text);
    }
    
    public final void onRawText(ParserCancellable state, String text)
    {
        if (task.cancelled.get())
        {
            state.cancel();
            return;
        }
        
        if (skipping || hiddenDepth > 0)
            return;
        
        output.appendString(text);
    }
}
