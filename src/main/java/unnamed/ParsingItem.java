/*
 * Represents a parsing-popup history entry: parsing data from a hyperlink's data-parse field, its
 * source location and a context product id. create and fromJson build it, and getContent writes it
 * back out under the keys fromJson reads. display renders it into a web text view. For each
 * attribute map it builds a JSON result with lemmas, a definition, a gloss, parse descriptions, gk
 * and strongs codes, using the lexicon repository and the dictionary that findDictionary resolves.
 * It then injects the stylesheets of the linked dictionaries and passes the whole result array to
 * BiblePlus.Fragments.parsings.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otReader.webTextView.otWebTextView;

import org.apache.commons.lang3.StringUtils;

public class ParsingItem extends ComparableObject implements HistoryTarget
{
    /**
     * One attribute map per parsed word; display emits one JSON result per entry, in this order.
     */
    public PcList<AttributeMap> parsingData;
    /**
     * Verse that the parsing came from; it picks the source document, the dictionary and the
     * lexeme text.
     */
    public Location sourceLocation;
    /**
     * Context product; also returned as the history id and set as the text view's document.
     */
    public long productId;

    /**
     * The constructor throws on a zero product id or a null parsing list or location, so create
     * throws in those cases, whereas fromJson returns null.
     */
    public static ParsingItem create(long contextProductId,
                                     Hyperlink hyperlink)
    {
        PcList<AttributeMap> parsingData = getParsingData(hyperlink);
        Location sourceLocation = hyperlink.getSourceLocation();
        return new ParsingItem(contextProductId, parsingData, sourceLocation);
    }

    private ParsingItem(long contextProductId,
                        PcList<AttributeMap> parsingData,
                        Location sourceLocation)
    {
        if (contextProductId == 0)
            throw new otException("contextProductId == 0");

        if (parsingData == null)
            throw new otArgumentNullException("parsingData");

        if (sourceLocation == null)
            throw new otArgumentNullException("sourceLocation");

        this.productId = contextProductId;
        this.parsingData = parsingData;
        this.sourceLocation = sourceLocation;
    }

    /**
     * The keys parsingData, sourceLocation and contextProductId must match what fromJson reads, or
     * a stored entry cannot be restored.
     */
    @Override
    public final JsonObjectValue getContent()
    {
        JsonObjectValue root = new JsonObjectValue();
        root.putValue("parsingData", this.parsingData.ToJsonValue());
        root.putValue("sourceLocation", this.sourceLocation.ToJsonValue());
        root.putLongAsString("contextProductId", this.productId);
        return root;
    }

    @Override
    public final long getId()
    {
        // The id is only the product id, so items from different hyperlinks in the same product
        // get equal ids.
        return productId;
    }

    @Override
    public final void display(otWebTextView textView)
    {
        // The page is cleared and the product document set before the script at the end runs
        // against it.
        textView.ClearPageContent();
        textView.SetStaticContent(true);
        textView.SetDocument(otLibrary.getInstance().getDocumentCached(this.productId));

        PcList<AttributeMap> parsingData = this.parsingData;
        Location sourceLocation = this.sourceLocation;
        // The source verse's document can differ from the productId document; its book supplies
        // the lexicon repository and the productId of each result.
        LibraryDocument document = otLibrary.getInstance().getDocumentCached(sourceLocation.getVerse());
        OTString script;

        // With no data or no source document, an empty script is still run, leaving the cleared
        // page.
        if (parsingData == null || document == null)
        {
            script = OTString.fromString("");
        }
        else
        {
            // Collects every dictionary consulted, possibly repeated; duplicates are dropped by
            // object id when the stylesheets are injected.
            SortableList linkedDocs = new SortableList();
            Book docBook = document.getBookInfo();
            // Stays null when the source book is unknown, which turns off the lexicon lookups, the
            // tense prefix and the parse descriptions.
            LexiconRepository pd = null;
            if (docBook != null)
                pd = docBook.getContentReader();

            JsonArrayValue jsonResults = new JsonArrayValue();

            for (int i = 0; i < parsingData.size(); ++i)
            {
                JsonObjectValue jsonResult = new JsonObjectValue();
                jsonResult.putBoolean("showSearch", true);
                jsonResults.addObject(jsonResult);

                AttributeMap map = parsingData.getAt(i);
                SortableList strongsItems = new SortableList();
                TextSequence lhs;

                // The strongs attribute may be a single text or a list of texts; both forms become
                // OTString entries in strongsItems.
                if ((lhs = asType(map.getAttribute("strongs"), TextSequence.class)) != null)
                {
                    strongsItems.add(lhs.ToOTString());
                }
                else
                {
                    PcList strongsList = asType(map.getAttribute("strongs"), PcList.class);
                    if (strongsList != null)
                    {
                        for (int j = 0; j < strongsList.size(); ++j)
                            strongsItems.add(asType(strongsList.getAt(j), TextSequence.class).ToOTString());
                    }
                }

                SortableList gkItems = new SortableList();

                // Same normalisation as strongs; leading underscores are removed only when the gk
                // array is written.
                if ((lhs = asType(map.getAttribute("gk"), TextSequence.class)) != null)
                {
                    gkItems.add(lhs.ToOTString());
                }
                else
                {
                    PcList gkList = asType(map.getAttribute("gk"), PcList.class);
                    if (gkList != null)
                    {
                        for (int j = 0; j < gkList.size(); ++j)
                            gkItems.add(asType(gkList.getAt(j), TextSequence.class).ToOTString());
                    }
                }

                ComparableObject lhsObj;
                PcList<ComparableObject> lemmaIds;

                // A list is used as given; a single text is wrapped in a one-element list; any
                // other value leaves the variable null. lemma and parse below follow the same
                // rule.
                if ((lemmaIds = asType((lhsObj = map.getAttribute("lemma-id")), PcList.class)) == null && (lhsObj instanceof TextSequence))
                {
                    SortableList single = new SortableList();
                    lemmaIds = single;
                    single.add(lhsObj);
                }

                PcList<ComparableObject> lemmas;

                if ((lemmas = asType((lhsObj = map.getAttribute("lemma")), PcList.class)) == null && (lhsObj instanceof TextSequence))
                {
                    SortableList single = new SortableList();
                    lemmas = single;
                    single.add(lhsObj);
                }

                PcList parses;

                if ((parses = asType((lhsObj = map.getAttribute("parse")), PcList.class)) == null && (lhsObj instanceof TextSequence))
                {
                    SortableList single = new SortableList();
                    parses = single;
                    single.add(lhsObj);
                }

                // Every result carries the source document's id, not the context productId.
                jsonResult.putLongAsString("productId", document.GetObjectId());

                // jsonDef is created once per result, so when several lemmas reach a definition,
                // the later lemma's keys overwrite the earlier ones.
                if (lemmas != null)
                {
                    JsonArrayValue jsonLemmas = new JsonArrayValue();
                    JsonObjectValue jsonDef = new JsonObjectValue();
                    TextSequence lemmaSeq;

                    for (int j = 0; j < lemmas.size(); ++j)
                    {
                        //region Get Lemma
                        long nj = j & 0xFFFFFFFFL;
                        lemmaSeq = asType(lemmas.getAt(nj), TextSequence.class);
                        // Entities are unescaped before the lemma is shown or used as a lookup
                        // key.
                        lemmaSeq = EntityUnescaper.unescapeToTextNode(lemmaSeq, null);

                        MutableString lemmaBuilder = lemmaSeq.getEncoding();
                        // searchForm comes from a second getEncoding call with reverse applied,
                        // while lemma comes from the first.
                        MutableString searchFormBuilderString = lemmaSeq.getEncoding();
                        searchFormBuilderString.reverse();
                        //endregion

                        JsonObjectValue jsonLemma = new JsonObjectValue();
                        // The lemma is written before any tense suffix is added, so the suffix
                        // only changes the lookup key and the lexeme field.
                        jsonLemma.putString("lemma", lemmaBuilder.buffer.toString());
                        jsonLemma.putString("searchForm", searchFormBuilderString.buffer.toString());
                        jsonLemmas.addObject(jsonLemma);

                        if (pd != null)
                        {
                            //region Get Tense Prefix
                            if (parses != null && parses.size() > 0)
                            {
                                TextSequence tense = asType(parses.getAt(0L), TextSequence.class);
                                if (tense != null && tense.length() > 0 && !lemmaBuilder.endsWithDefault("@") && !lemmaBuilder.endsWithDefault("%"))
                                {
                                    char ch = tense.charAt(0);
                                    if (ch == '@' || ch == '%')
                                    {
                                        lemmaBuilder.appendChar(ch);
                                    }
                                }
                            }
                            //endregion

                            LibraryDocument docDictionary = findDictionary();

                            if (docDictionary != null)
                            {
                                // docBook is non-null here because pd is only set when docBook is.
                                linkedDocs.add(docDictionary);
                                Lexeme le;

                                // Row ids are used only when there is at least one per lemma,
                                // taken at the lemma's own index; otherwise the lemma text,
                                // including any tense suffix, is the key.
                                if (lemmaIds == null || lemmaIds.size() < lemmas.size())
                                {
                                    le = pd.findLexemeByLemma(lemmaBuilder.buffer.toString());
                                }
                                else
                                {
                                    le = pd.findLexemeByRowId(asType(lemmaIds.getAt(nj), TextSequence.class).toString2());
                                }

                                //region Find Lexeme Text
                                String lexemeText;
                                // An unresolved lexeme leaves lexemeText null, so no definition is
                                // written for this lemma.
                                if (le == null)
                                    lexemeText = null;
                                else
                                    lexemeText = le.findLexemeText(sourceLocation);
                                //endregion

                                if (lexemeText != null)
                                {
                                    String lexiconTitle = docDictionary.getAbbreviatedTitle();

                                    // An empty abbreviated title falls back to the full title.
                                    if (lexiconTitle == null || lexiconTitle.length() <= 0)
                                        lexiconTitle = docDictionary.GetTitle();

                                    if (lexiconTitle != null)
                                        jsonDef.putString("title", lexiconTitle);

                                    // The anchor is "lex_" followed by the lexeme text, for
                                    // example "lex_123" for text "123".
                                    OTString anchor = OTString.format("lex_%1$s", lexemeText);


                                    // There are three outcomes. A found anchor gives a preview. A
                                    // missing anchor uses whatever text findLexiconAnchor wrote
                                    // into errorText. Missing book info or content gives a message plus
                                    // a download button for the dictionary.
                                    if (docBook != null && docDictionary.hasContent())
                                    {
                                        MutableString errorText = new MutableString();
                                        Location l = docBook.findLexiconAnchor(anchor, errorText);

                                        if (l != null)
                                        {
                                            // The preview is built with a limit of 100, and
                                            // isTruncated feeds atWordLimit so the page can tell
                                            // the entry was cut short.
                                            PreviewBuilder scriptUrl = PreviewBuilder.fromEPubLocation(l.getPhysicalLocation(), 100);

                                            jsonDef.putString("content", scriptUrl.text());
                                            jsonDef.putBoolean("atWordLimit", scriptUrl.isTruncated());
                                            jsonDef.putString("lexiconAnchor", anchor.value);
                                            jsonDef.putString("lexeme", lemmaBuilder.buffer.toString());
                                        }
                                        else
                                        {
                                            jsonDef.putString("content", errorText.buffer.toString());
                                        }
                                    }
                                    else
                                    {
                                        jsonDef.putString("content", String.format("Could not find the linked lexicon, \"%1$s\".", lexiconTitle));
                                        JsonValue jsonDownload = createDownloadContent(Localizer.localize("download"), docDictionary.GetObjectId());
                                        jsonDef.putValue("download", jsonDownload);
                                    }
                                }
                            }
                            else
                            {
                                // With no dictionary, the book's context id is offered for
                                // download, or the library book id if the context id is zero; no
                                // message is written when neither is positive.
                                long contextId = docBook.getContextId();

                                if (contextId == 0)
                                    contextId = docBook.getLibraryBookId();

                                if (contextId > 0)
                                {
                                    jsonDef.putString("content", "Could not find the dictionary.");
                                    JsonValue jsonDownload = createDownloadContent(Localizer.localize("download"), contextId);
                                    jsonDef.putValue("download", jsonDownload);
                                }
                            }

                            //region Get Gloss [From Lexicon]
                            if (jsonResult.getObject("gloss") == null)
                            {
                                Lexeme le;

                                if (lemmaIds == null || lemmaIds.size() < lemmas.size())
                                {
                                    le = pd.findLexemeByLemma(lemmaBuilder.buffer.toString());
                                }
                                else
                                {
                                    le = pd.findLexemeByRowId(asType(lemmaIds.getAt(nj), TextSequence.class).toString2());
                                }

                                //region Validate Gloss Text
                                String strGloss;

                                if (le == null)
                                    strGloss = null;
                                else
                                    strGloss = le.GetString("gloss");

                                // A gloss whose text is "NULL" in any letter case is dropped; an
                                // accepted gloss has its HTML reduced to text.
                                if (strGloss != null && strGloss != "NULL" && !StringUtils.equalsIgnoreCase(strGloss, "NULL"))
                                    jsonResult.putString("gloss", PreviewBuilder.fromHtml(strGloss).text());
                                //endregion
                            }
                            //endregion
                        }
                    }

                    // Lemmas and the definition are attached only when non-empty; the definition
                    // is wrapped in a one-element array.
                    if (jsonLemmas.array.length() > 0)
                        jsonResult.putArray("lemmas", jsonLemmas);

                    if (jsonDef.keys().size() > 0)
                    {
                        JsonArrayValue jsonDefinitionArray = new JsonArrayValue();
                        jsonDefinitionArray.addObject(jsonDef);
                        jsonResult.putArray("definition", jsonDefinitionArray);
                    }
                }

                //region Append Parses To JSON
                if (parses != null)
                {
                    JsonArrayValue jsonParse = new JsonArrayValue();

                    for (int j = 0; j < parses.size(); ++j)
                    {
                        TextSequence parse = asType(parses.getAt(j), TextSequence.class);
                        if (parse != null)
                        {
                            // Without a repository, or when findParsing finds nothing, an entry
                            // carries only its code.
                            Parsing p = (pd != null)
                                    ? pd.findParsing(parse.toString2())
                                    : null;

                            String description = (p != null) ? p.GetString("description") : null;
                            JsonObjectValue jsonParseEntry = new JsonObjectValue();

                            if (description != null)
                                jsonParseEntry.putString("description", PreviewBuilder.fromHtml(description).text());

                            jsonParseEntry.putString("code", parse.toString2());
                            jsonParse.addObject(jsonParseEntry);
                        }
                    }

                    if (jsonParse.array.length() > 0)
                        jsonResult.putArray("parsing", jsonParse);
                }
                //endregion

                //region Append GK Array To JSON
                if (gkItems.size() > 0)
                {
                    JsonArrayValue jsonGk = new JsonArrayValue();

                    for (int j = 0; j < gkItems.size(); ++j)
                    {
                        MutableString sb = ((OTString) gkItems.getAt(j)).getEncoding();
                        // Leading underscores are removed, so "_123" is written as "123".
                        sb.trimLeftChars("_");
                        jsonGk.addString(sb.buffer.toString());
                    }

                    jsonResult.putArray("gk", jsonGk);
                }
                //endregion

                //region Append Strong's Array To JSON
                if (strongsItems.size() > 0)
                {
                    JsonValue jsonValue = strongsItems.ToJsonValue();
                    jsonResult.putArray("strongs", asType(jsonValue, JsonArrayValue.class));
                }
                //endregion

                //region Append Related Definitions
                if ((strongsItems.size() > 0 || gkItems.size() > 0) && jsonResult.getArray("definition") == null)
                {
                    JsonArrayValue jsonDefinitions = new JsonArrayValue();
                    LibraryDocument docDictionary = findDictionary();
                    int k;
                    SortableList linkedGKAndStrongs;


                    linkedGKAndStrongs = new SortableList();
                    // gk codes come first, so the loop below can tell them from strongs codes by
                    // their index.
                    linkedGKAndStrongs.addAll(gkItems);
                    linkedGKAndStrongs.addAll(strongsItems);

                    if (docDictionary != null && docDictionary.getBookInfo() != null)
                    {
                        JsonObjectValue jsonDef;
                        linkedDocs.add(docDictionary);
                        WordLookup wl = docDictionary.getBookInfo().getExtraPart();

                        if (wl != null)
                        {
                            // Append Related GK and Strong's Definitions
                            for (k = 0; k < linkedGKAndStrongs.size() && (k < gkItems.size() || jsonDefinitions.array.length() <= 0); ++k)
                            {
                                String strText = ((OTString) linkedGKAndStrongs.getAt(k)).value;
                                DictWord dw = wl.findWord(strText);
                                Location l = (dw == null) ? null : asType(dw.GetLocation(), Location.class);

                                if (l != null)
                                {
                                    jsonDef = new JsonObjectValue();
                                    jsonDef.putString("title", "Dictionary Definition");
                                    PreviewBuilder scriptUrl = PreviewBuilder.fromEPubLocation(l.getPhysicalLocation(), 100);
                                    String definition = scriptUrl.text();

                                    if (definition != null)
                                        jsonDef.putString("content", definition);

                                    jsonDef.putString("lexiconAnchor", strText);
                                    jsonDef.putBoolean("atWordLimit", scriptUrl.isTruncated());
                                    jsonDef.putString("lexeme", strText);
                                    jsonDefinitions.addObject(jsonDef);
                                }
                            }

                            // Lookup By Lemma
                            if (jsonDefinitions.array.length() == 0 && lemmas != null)
                            {
                                for (k = 0; k < lemmas.size(); ++k)
                                {
                                    TextSequence lemma = asType(lemmas.getAt(k), TextSequence.class);
                                    DictWord dw;
                                    Location l;

                                    if (lemma != null)
                                    {
                                        dw = wl.findWord(lemma.toString2());
                                        l = (dw == null) ? null : asType(dw.GetLocation(), Location.class);

                                        if (l == null)
                                        {
                                            MutableString lemmaText = lemma.getEncoding();
                                            // On a miss the lemma is retried after
                                            // applyCharTransform(true). The transformed text
                                            // replaces lemma, so the anchor and lexeme fields show
                                            // the form that matched.
                                            lemma = lemmaText;
                                            lemmaText.applyCharTransform(true);
                                            dw = wl.findWord(lemmaText.buffer.toString());
                                            l = (dw != null) ? asType(dw.GetLocation(), Location.class) : null;
                                        }

                                        if (l != null)
                                        {
                                            jsonDef = new JsonObjectValue();
                                            jsonDef.putString("title", "Dictionary Definition");
                                            PreviewBuilder scriptUrl = PreviewBuilder.fromEPubLocation(l.getPhysicalLocation(), 100);
                                            jsonDef.putString("content", scriptUrl.text());
                                            jsonDef.putBoolean("atWordLimit", scriptUrl.isTruncated());
                                            jsonDef.putString("lexiconAnchor", lemma.toString2());
                                            jsonDef.putString("lexeme", lemma.toString2());
                                            jsonDefinitions.addObject(jsonDef);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A dictionary with book info but no word lookup gets an error entry
                            // with a download button for that dictionary.
                            jsonDef = new JsonObjectValue();
                            jsonDef.putString("content", "The linked dictionary is invalid");
                            JsonValue download = createDownloadContent("Please try downloading it again.", docDictionary.GetObjectId());
                            jsonDef.putValue("download", download);
                            jsonDefinitions.addObject(jsonDef);
                        }
                    }
                    else
                    {
                        JsonObjectValue jsonDef = new JsonObjectValue();
                        jsonDef.putString("content", "Could not find the dictionary.");
                        JsonValue download;

                        // A download is offered only for a positive library book id; otherwise the
                        // download key is set to null.
                        if (docBook != null && docBook.getLibraryBookId() > 0)
                        {
                            download = createDownloadContent(Localizer.localize("download"), docBook.getLibraryBookId());
                        }
                        else
                        {
                            download = null;
                        }

                        jsonDef.putValue("download", download);
                        jsonDefinitions.addObject(jsonDef);
                    }
                    // The definition array is written even when no lookup matched, so it can be
                    // empty.
                    jsonResult.putArray("definition", jsonDefinitions);
                }
                //endregion
            }

            MutableString docJS = new MutableString();

            //region Add Linked Docs
            if (linkedDocs.size() > 0)
            {
                SortableList lst = new SortableList();

                for (int i = 0; i < linkedDocs.size(); ++i)
                {
                    LibraryDocument ld = (LibraryDocument) linkedDocs.getAt(i);

                    // Object ids are boxed so containsEqual can skip a dictionary already handled.
                    LongValue n4 = LongValue.create(ld.GetObjectId());
                    if (!lst.containsEqual(n4))
                    {
                        lst.add(n4);
                        Book bi = ld.getBookInfo();

                        if (bi != null)
                        {
                            // One stylesheet call per distinct book, keyed by book id; for
                            // example, book id 42 gives "style_pid_42".
                            docJS.appendOtString(WebTextViewScripts.buildCallWithScript(bi.getStylesheet(), OTString.format("style_pid_%1$d", bi.getBookId()), true));
                        }
                    }
                }
            }
            // The parsings call is appended after the stylesheet calls, so the styles are set up
            // first.
            docJS.appendString(String.format("BiblePlus.Fragments.parsings(%1$s);", jsonResults.array.toString()));
            //endregion

            script = docJS.ToOTString();
        }

        textView.RunJavascriptOnPage(script);
    }

    public static ParsingItem fromJson(JsonObjectValue jsonObject)
    {
        // Returns null on any bad input instead of throwing. An empty parsingData array is still
        // accepted.
        JsonArrayValue jsonA = jsonObject.getArray("parsingData");
        if (jsonA == null)
            return null;

        SortableList parsingData = new SortableList();
        boolean isValid = true;

        // Stops at the first entry that is not an object convertible to an AttributeMap; one bad
        // entry rejects the whole item.
        for (int i = 0; isValid && i < jsonA.array.length(); ++i)
        {
            AttributeMap bc;
            JsonObjectValue jsonEntry = jsonA.getObject(i);

            if (jsonEntry != null && (bc = asType(jsonEntry.toValue(), AttributeMap.class)) != null)
                parsingData.add(bc);
            else
                isValid = false;
        }

        if (!isValid)
            return null;

        // A zero id is rejected here too, because the constructor would throw on it.
        long contextProductId = jsonObject.getLong("contextProductId");

        if (contextProductId == 0)
            return null;

        JsonObjectValue jsonSource = jsonObject.getObject("sourceLocation");
        if (jsonSource == null)
            return null;

        Location location = Location.parseLocation(jsonSource);
        if (location == null)
            return null;

        return new ParsingItem(contextProductId, parsingData, location);
    }

    public static PcList<AttributeMap> getParsingData(Hyperlink hyperlink)
    {
        // The hyperlink's data must be a JSON object with a data-parse field; its value is
        // normalised by toParsingList.
        JsonObjectValue jsonObject = asType(hyperlink.getData(), JsonObjectValue.class);
        ComparableObject value = jsonObject.getField("data-parse").toValue();
        return toParsingList(value);
    }

    /**
     * A list keeps only its AttributeMap elements and silently drops others. A single map becomes
     * a one-element list. Any other value gives an empty list.
     */
    public static PcList<AttributeMap> toParsingList(ComparableObject source)
    {
        SortableList lst = new SortableList();

        PcList<ComparableObject> lexArray;

        if ((lexArray = asType(source, PcList.class)) != null)
        {
            for (int i = 0; i < lexArray.size(); ++i)
            {
                ComparableObject bc = lexArray.getAt(i);

                if (bc instanceof AttributeMap)
                    lst.add(asType(bc, AttributeMap.class));
            }
        }
        else
        {
            AttributeMap ss;

            if ((ss = asType(source, AttributeMap.class)) != null)
                lst.add(ss);
        }

        return lst;
    }

    /**
     * Resolves the dictionary from the source verse's book: its context id, then its library book
     * id, then a fixed product id. Returns null when the verse document or its book info is
     * missing, or when no candidate is cached.
     */
    public final LibraryDocument findDictionary()
    {
        LibraryDocument ld = otLibrary.getInstance().getDocumentCached(this.sourceLocation.getVerse());
        Book bi = null;

        if (ld != null)
            bi = ld.getBookInfo();

        if (bi == null)
            return null;

        ld = otLibrary.getInstance().getDocumentCached(bi.getContextId());

        if (ld == null)
            ld = otLibrary.getInstance().getDocumentCached(bi.getLibraryBookId());

        // Fall back to the default dictionary product
        if (ld == null)
            ld = otLibrary.getInstance().getDocumentCached(21247L);

        return ld;
    }

    /**
     * Builds the download descriptor the page script reads: the product id as a string, plus the
     * button text under content.
     */
    private static JsonValue createDownloadContent(String buttonText, long productId)
    {
        JsonObjectValue jsonObject = new JsonObjectValue();
        jsonObject.putLongAsString("productId", productId);
        jsonObject.putString("content", buttonText);
        return jsonObject;
    }
}
