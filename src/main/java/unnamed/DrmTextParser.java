/*
 * Turns the character data of a parsed XML chapter into a stream of handler events. Element starts
 * and ends pass straight through. Each text node is scanned by a small state machine in
 * DidFindText: whitespace runs go to onText, punctuation runs go to onCdata, and each escape of
 * the form |#...#| becomes an integer code. That code is looked up in the book's dictionary index
 * and delivered through onComment, with onEnd and onEndTag around it as a marker count decides.
 * Any character outside these classes stops the parse with an otException that carries the chapter
 * id; the handler, chapterId and cancelled flag are inherited.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
 * Receives SAX callbacks from otCoreSaxReader. DidFindText keeps all its scan state in locals, so
 * an escape split across two text callbacks is not rejoined: the first part is flushed or dropped,
 * and the second starts again in state 0.
 */
public final class DrmTextParser extends DocumentParserBase
{
    /** Word list that product codes are looked up in. */
    protected DictionaryReader stringTable;

    /**
     * Needs a non-null Book; its dictionary index is read once here and kept for every later
     * escape lookup. super(chapterId) runs before the null check, as Java requires.
     */
    public DrmTextParser(long chapterId, Book resource)
    {
        super(chapterId);

        if (resource == null)
            throw new otArgumentNullException("resource");
        // If this stores null, DidFindText still runs and passes null as the word for every escape
        // instead of failing.
        this.stringTable = resource.getDictionaryIndex();
    }

    @Override
    public final void DidStartTag(otCoreSaxReader sender, otXmlElement element)
    {
        // Element events are forwarded unchanged with this parser as the sender; the reader
        // argument is not passed on.
        this.handler.onElementStart(this, element);
    }

    @Override
    public final void DidEndTag(otCoreSaxReader sender, otXmlElement element)
    {
        this.handler.onElementEnd(this, element);
    }

    /**
     * Scans one text node left to right and fires each event as soon as its run or escape ends, so
     * handler calls follow text order. Valid text holds only whitespace, characters from
     * isDrmPunctuation and escapes; letters and digits outside an escape throw. Empty text fires
     * nothing, because the loop never runs and state 0 has nothing to flush.
     */
    @Override
    public final void DidFindText(otCoreSaxReader sender, String text)
    {
        int len = text.length();
        int pos = 0;
        // Holds 0 to 7 as labelled at each case; starting at 0 means the text must open with a
        // space, a bar or punctuation.
        int state = 0;
        // Index where the open whitespace or punctuation run began; a run is flushed as
        // sliceText(text, runStart, pos), so it ends just before the character that closed it.
        int runStart = 0;
        // Built up in states 4 to 6 and read only when state 7 meets the closing bar.
        int productCode = 0;
        // Number of '@' markers seen in the current escape; it picks which surrounding calls fire
        // in state 7.
        int markerCount = 0;

        // The cancelled flag is tested before each character, so once it is set the scan stops at
        // once and the final flush is skipped too.
        for (; !this.cancelled && pos < len; pos++)
        {
            // charAt yields one UTF-16 unit, so a surrogate half, listed in neither table, is
            // rejected in states 0 to 2.
            int ch = text.charAt(pos);
            switch (state)
            {
                // Start of the text, or just after a product escape.
                case 0:
                    if (isDrmSpace(ch))
                    {
                        runStart = pos;
                        state = 1;
                    }
                    else if (ch == '|')
                    {
                        state = 3;
                    }
                    else if (isDrmPunctuation(ch))
                    {
                        runStart = pos;
                        state = 2;
                    }
                    else
                    {
                        // throwDrmError never returns normally; the number in each message tells
                        // which state rejected the character.
                        this.throwDrmError("Unexpected character in a DRM string (1)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // We are in a whitespace run.
                case 1:
                    if (isDrmSpace(ch))
                        continue; // (continue for-loop)

                    if (ch == '|')
                    {
                        // The whitespace run ends at the bar, which is not part of it; the bar is
                        // emitted later only if no escape follows it.
                        this.handler.onText(this, sliceText(text, runStart, pos));
                        runStart = pos;
                        state = 3;
                    }
                    else if (isDrmPunctuation(ch))
                    {
                        // Whitespace and punctuation alternate directly, each run flushed to its
                        // own call; for " \t!?" this gives onText(" \t") then onCdata("!?").
                        this.handler.onText(this, sliceText(text, runStart, pos));
                        runStart = pos;
                        state = 2;
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (2)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // We are in a punctuation run.
                case 2:
                    if (isDrmPunctuation(ch))
                        continue; // (continue for-loop)

                    if (isDrmSpace(ch))
                    {
                        this.handler.onCdata(this, sliceText(text, runStart, pos));
                        runStart = pos;
                        state = 1;
                    }
                    else if (ch == '|')
                    {
                        this.handler.onCdata(this, sliceText(text, runStart, pos));
                        runStart = pos;
                        state = 3;
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (3)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // We have just read a bar.
                case 3:
                    if (ch == '#')
                    {
                        state = 4;
                    }
                    else if (isDrmSpace(ch))
                    {
                        // A bar followed by space counts as punctuation on its own and goes out as
                        // a one-character onCdata; the space opens a new run at pos.
                        this.handler.onCdata(this, "|");
                        runStart = pos;
                        state = 1;
                    }
                    else if (ch == '|' || isDrmPunctuation(ch))
                    {
                        // The bar becomes the start of a punctuation run.
                        runStart = pos - 1;
                        // For "||!" at the end of the text the run starts at the first bar, so the
                        // final flush sends onCdata("||!") as one piece.
                        state = 2;
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (4)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // We have just read "|#".
                case 4:
                    if (isDrmSpace(ch))
                    {
                        // The two characters go out as one onCdata, and the space starts a new
                        // whitespace run.
                        this.handler.onCdata(this, "|#");
                        runStart = pos;
                        state = 1;
                        productCode = 0;
                        markerCount = 0;
                    }
                    else if (ch == '@')
                    {
                        // '@' opens a marker run: markerCount starts at 1 for this '@', and
                        // productCode is 0 in case '#' follows with no digits.
                        state = 6;
                        productCode = 0;
                        markerCount = 1;
                    }
                    else if (ch >= 65 && ch <= 123)
                    {
                        // The first code digit must lie in 65 to 123, value 1 to 59, so '@' (64)
                        // cannot lead here; 'B' gives productCode 2. This test comes before the
                        // punctuation test, so 91 to 95 and 123, which isDrmPunctuation also
                        // lists, start a code rather than a run.
                        productCode = ch - 64;
                        state = 5;
                        markerCount = 0;
                    }
                    else if (ch != '#' && isDrmPunctuation(ch))
                    {
                        // "|#" becomes the start of a punctuation run.
                        runStart = pos - 2;
                        // For "|#!" the run begins at the bar two places back, so "|#!" goes out
                        // in one onCdata. '#' is excluded by the test above and '|' is not
                        // punctuation, so "|##" and "|#|" both reach the error branch.
                        state = 2;
                        productCode = 0;
                        markerCount = 0;
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (5)", text, (char) ch);
                        productCode = 0;
                        markerCount = 0;
                    }
                    continue; // (continue for-loop)

                // We are reading the base-59 digits of a product code.
                case 5:
                    if (ch == '#')
                    {
                        state = 7;
                    }
                    else if (ch >= 64 && ch <= 123)
                    {
                        // Each further character in 64 to 123 is a base-59 digit worth ch - 64, so
                        // '@' counts as 0 here; "|#BC#|" gives 2 * 59 + 3 = 121. The bar (124) is
                        // outside the range, so a code must end with '#': "|#B|" throws at the
                        // bar.
                        productCode = productCode * 59 + (ch - 64);
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (7)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // We are counting the '@' markers in front of a product code.
                case 6:
                    if (ch == '#')
                    {
                        // '#' straight after the markers ends an escape with no code digits, so
                        // productCode stays 0 and the count drops by one; "|#@#|" looks up word 0
                        // with markerCount 0.
                        markerCount--;
                        state = 7;
                    }
                    else if (ch == '@')
                    {
                        // "|#@@A#|" counts two markers here, then 'A' starts code 1 with
                        // markerCount still 2, so only onComment and onEndTag fire.
                        markerCount++;
                    }
                    else if (ch >= 65 && ch <= 123)
                    {
                        // Moving to state 5 leaves markerCount as it is, so unlike the '#' path
                        // above every '@' counts; "|#@A#|" ends with markerCount 1 and fires onEnd
                        // then onComment.
                        productCode = ch - 64;
                        state = 5;
                    }
                    else
                    {
                        this.throwDrmError("Unexpected character in a DRM string (6)", text, (char) ch);
                    }
                    continue; // (continue for-loop)

                // The product code is complete; a closing bar is expected.
                case 7:
                    if (ch != '|')
                    {
                        // After the closing '#', only a bar is accepted; "|#B#x" throws at the
                        // 'x'.
                        this.throwDrmError("Unexpected character in a DRM string (8)", text, (char) ch);
                        continue; // (continue for-loop)
                    }

                    DictionaryReader table = this.stringTable;
                    // With no dictionary index the word is null, and the handler still gets its
                    // onComment call for the escape.
                    String word = table == null ? null : table.getWord(productCode);

                    // The marker count decides which sides of the word get their surrounding calls.
                    switch (markerCount)
                    {
                        // 0 fires onEnd before the word and onEndTag after it, 1 drops onEndTag, 2
                        // drops onEnd, 3 keeps only onComment. A count above 3, such as four '@'
                        // before the digits, matches no case, so that escape fires nothing and the
                        // scan goes on.
                        case 0:
                            this.handler.onEnd(this);
                            this.handler.onComment(this, word);
                            this.handler.onEndTag(this);
                            break;

                        case 1:
                            this.handler.onEnd(this);
                            this.handler.onComment(this, word);
                            break;

                        case 2:
                            this.handler.onComment(this, word);
                            this.handler.onEndTag(this);
                            break;

                        case 3:
                            this.handler.onComment(this, word);
                            break;
                    }
                    // Back to state 0 rather than 1 or 2, because no run is open after the closing
                    // bar; the next space or punctuation opens a fresh one.
                    state = 0;
                    continue; // (continue for-loop)

                // state is only ever set to 0 through 7, so this branch is not reached.
                default:
                    continue; // (continue for-loop)
            }
        }

        // A cancelled parse emits nothing more. Only states 1 and 2 hold an open run. A trailing
        // bar or "|#" is emitted as punctuation, and text ending in states 5 to 7 emits nothing
        // for its unfinished escape.
        if (!this.cancelled)
        {
            // Flush the run that was open when the text ended.
            if (state == 1)
                this.handler.onText(this, sliceText(text, runStart, pos));
            else if (state == 2)
                this.handler.onCdata(this, sliceText(text, runStart, pos));
            else if (state == 3)
                this.handler.onCdata(this, "|");
            else if (state == 4)
                this.handler.onCdata(this, "|#");
        }
    }

    /** Whitespace as the DRM text format treats it, the no-break space included. */
    private static boolean isDrmSpace(int ch)
    {
        // A plain switch on single code points; anything not listed returns false, and DidFindText
        // then tries the punctuation list or throws.
        switch (ch)
        {
            case 9: case 10: case 11: case 12: case 13:
            case 32: case 133: case 160: case 5760:
            case 8192: case 8193: case 8194: case 8195: case 8196: case 8197:
            case 8198: case 8199: case 8200: case 8201: case 8202:
            case 8232: case 8233: case 8239: case 8287: case 12288:
                return true;

            default:
                return false;
        }
    }

    /** Punctuation allowed in the DRM text format; the bar is not included. */
    private static boolean isDrmPunctuation(int ch)
    {
        // A plain switch on single code points. '#' (35) and '@' (64) are in this set, so both
        // count as ordinary punctuation outside an escape. That is why state 4 tests '@' before
        // this call and excludes '#' by hand.
        switch (ch)
        {
            case 33: case 34: case 35: case 36: case 37: case 38: case 39: case 40:
            case 41: case 42: case 43: case 44: case 45: case 46: case 47:
            case 58: case 59: case 60: case 61: case 62: case 63: case 64:
            case 91: case 92: case 93: case 94: case 95:
            case 123: case 125: case 126:
            case 161: case 167: case 171: case 177: case 182: case 183: case 187: case 191:
            case 894: case 903:
            case 1370: case 1371: case 1372: case 1373: case 1374: case 1375:
            case 1417: case 1418:
            case 1470: case 1472: case 1475: case 1478: case 1523: case 1524:
            case 1545: case 1546: case 1548: case 1549: case 1563: case 1566: case 1567:
            case 1642: case 1643: case 1644: case 1645: case 1748:
            case 1792: case 1793: case 1794: case 1795: case 1796: case 1797: case 1798:
            case 1799: case 1800: case 1801: case 1802: case 1803: case 1804: case 1805:
            case 2039: case 2040: case 2041:
            case 2096: case 2097: case 2098: case 2099: case 2100: case 2101: case 2102: case 2103:
            case 2104: case 2105: case 2106: case 2107: case 2108: case 2109: case 2110:
            case 2142: case 2404: case 2405: case 2416: case 2800: case 3572:
            case 3663: case 3674: case 3675:
            case 3844: case 3845: case 3846: case 3847: case 3848: case 3849: case 3850: case 3851:
            case 3852: case 3853: case 3854: case 3855: case 3856: case 3857: case 3858: case 3860:
            case 3898: case 3899: case 3900: case 3901: case 3973:
            case 4048: case 4049: case 4050: case 4051: case 4052: case 4057: case 4058:
            case 4170: case 4171: case 4172: case 4173: case 4174: case 4175: case 4347:
            case 4960: case 4961: case 4962: case 4963: case 4964: case 4965: case 4966: case 4967: case 4968:
            case 5120: case 5741: case 5742: case 5787: case 5788:
            case 5867: case 5868: case 5869: case 5941: case 5942:
            case 6100: case 6101: case 6102: case 6104: case 6105: case 6106:
            case 6144: case 6145: case 6146: case 6147: case 6148: case 6149:
            case 6150: case 6151: case 6152: case 6153: case 6154:
            case 6468: case 6469: case 6686: case 6687:
            case 6816: case 6817: case 6818: case 6819: case 6820: case 6821: case 6822:
            case 6824: case 6825: case 6826: case 6827: case 6828: case 6829:
            case 7002: case 7003: case 7004: case 7005: case 7006: case 7007: case 7008:
            case 7164: case 7165: case 7166: case 7167:
            case 7227: case 7228: case 7229: case 7230: case 7231:
            case 7294: case 7295:
            case 7360: case 7361: case 7362: case 7363: case 7364: case 7365: case 7366: case 7367:
            case 7379:
            case 8208: case 8209: case 8210: case 8211: case 8212: case 8213: case 8214: case 8215:
            case 8216: case 8217: case 8218: case 8219: case 8220: case 8221: case 8222: case 8223:
            case 8224: case 8225: case 8226: case 8227: case 8228: case 8229: case 8230: case 8231:
            case 8240: case 8241: case 8242: case 8243: case 8244: case 8245: case 8246: case 8247:
            case 8248: case 8249: case 8250: case 8251: case 8252: case 8253: case 8254: case 8255:
            case 8256: case 8257: case 8258: case 8259:
            case 8261: case 8262: case 8263: case 8264: case 8265: case 8266: case 8267:
            case 8268: case 8269: case 8270: case 8271: case 8272: case 8273:
            case 8275: case 8276: case 8277: case 8278: case 8279: case 8280:
            case 8281: case 8282: case 8283: case 8284: case 8285: case 8286:
            case 8317: case 8318: case 8333: case 8334: case 9001: case 9002:
            case 10088: case 10089: case 10090: case 10091: case 10092: case 10093: case 10094:
            case 10095: case 10096: case 10097: case 10098: case 10099: case 10100: case 10101:
            case 10181: case 10182:
            case 10214: case 10215: case 10216: case 10217: case 10218:
            case 10219: case 10220: case 10221: case 10222: case 10223:
            case 10627: case 10628: case 10629: case 10630: case 10631: case 10632: case 10633: case 10634:
            case 10635: case 10636: case 10637: case 10638: case 10639: case 10640: case 10641: case 10642:
            case 10643: case 10644: case 10645: case 10646: case 10647: case 10648:
            case 10712: case 10713: case 10714: case 10715: case 10748: case 10749:
            case 11513: case 11514: case 11515: case 11516: case 11518: case 11519: case 11632:
            case 11776: case 11777: case 11778: case 11779: case 11780: case 11781: case 11782: case 11783:
            case 11784: case 11785: case 11786: case 11787: case 11788: case 11789: case 11790: case 11791:
            case 11792: case 11793: case 11794: case 11795: case 11796: case 11797: case 11798: case 11799:
            case 11800: case 11801: case 11802: case 11803: case 11804: case 11805: case 11806: case 11807:
            case 11808: case 11809: case 11810: case 11811: case 11812: case 11813: case 11814: case 11815:
            case 11816: case 11817: case 11818: case 11819: case 11820: case 11821: case 11822:
            case 11824: case 11825: case 11826: case 11827: case 11828: case 11829:
            case 11830: case 11831: case 11832: case 11833: case 11834: case 11835:
            case 12289: case 12290: case 12291:
            case 12296: case 12297: case 12298: case 12299: case 12300:
            case 12301: case 12302: case 12303: case 12304: case 12305:
            case 12308: case 12309: case 12310: case 12311: case 12312: case 12313:
            case 12314: case 12315: case 12316: case 12317: case 12318: case 12319:
            case 12336: case 12349: case 12448: case 12539:
            case 42238: case 42239: case 42509: case 42510: case 42511: case 42611: case 42622:
            case 42738: case 42739: case 42740: case 42741: case 42742: case 42743:
            case 43124: case 43125: case 43126: case 43127: case 43214: case 43215:
            case 43256: case 43257: case 43258: case 43310: case 43311: case 43359:
            case 43457: case 43458: case 43459: case 43460: case 43461: case 43462: case 43463:
            case 43464: case 43465: case 43466: case 43467: case 43468: case 43469:
            case 43486: case 43487:
            case 43612: case 43613: case 43614: case 43615:
            case 43742: case 43743: case 43760: case 43761: case 44011:
            case 64830: case 64831:
            case 65040: case 65041: case 65042: case 65043: case 65044:
            case 65045: case 65046: case 65047: case 65048: case 65049:
            case 65072: case 65073: case 65074: case 65075: case 65076: case 65077: case 65078: case 65079:
            case 65080: case 65081: case 65082: case 65083: case 65084: case 65085: case 65086: case 65087:
            case 65088: case 65089: case 65090: case 65091: case 65092: case 65093: case 65094: case 65095:
            case 65096: case 65097: case 65098: case 65099: case 65100: case 65101: case 65102: case 65103:
            case 65104: case 65105: case 65106:
            case 65108: case 65109: case 65110: case 65111: case 65112: case 65113: case 65114:
            case 65115: case 65116: case 65117: case 65118: case 65119: case 65120: case 65121:
            case 65123: case 65128: case 65130: case 65131:
            case 65281: case 65282: case 65283:
            case 65285: case 65286: case 65287: case 65288: case 65289: case 65290:
            case 65292: case 65293: case 65294: case 65295:
            case 65306: case 65307: case 65311: case 65312:
            case 65339: case 65340: case 65341: case 65343: case 65371: case 65373:
            case 65375: case 65376: case 65377: case 65378: case 65379: case 65380: case 65381:
            case 65792: case 65793: case 65794: case 66463: case 66512:
            case 67671: case 67871: case 67903:
            case 68176: case 68177: case 68178: case 68179: case 68180:
            case 68181: case 68182: case 68183: case 68184: case 68223:
            case 68409: case 68410: case 68411: case 68412: case 68413: case 68414: case 68415:
            case 69703: case 69704: case 69705: case 69706: case 69707: case 69708: case 69709:
            case 69819: case 69820: case 69822: case 69823: case 69824: case 69825:
            case 69952: case 69953: case 69954: case 69955:
            case 70085: case 70086: case 70087: case 70088:
            case 74864: case 74865: case 74866: case 74867:
                return true;

            default:
                return false;
        }
    }

    /**
     * Always throws otException, so no statement after a call to it in DidFindText runs. The
     * message carries errstr, the inherited chapterId, the text and the rejected character.
     */
    private void throwDrmError(String errstr, String drmtext, char ch)
    {
        String casshurdtxt = drmtext; // We only want around the first 100 chars
        // Only texts longer than 100 characters are cut, to their first 100 plus a
        // "...<truncated>" suffix; a text of exactly 100 is kept whole.
        if (drmtext.length() > 100)
            casshurdtxt = String.format("%1$s...<truncated>", drmtext.substring(0, 100));

        // The chapterId is boxed to fill the %d slot, and the rejected char is boxed for %c.
        String message = String.format(
            "%1$s (product %2$d, text '%3$s', char '%4$c'",
            errstr,
            Long.valueOf(this.chapterId),
            casshurdtxt,
            Character.valueOf(ch));

        throw new otException(message);
    }

    private static String sliceText(String text, int start, int end)
    {
        // End index is exclusive. Each flush comes at least one character after runStart, so
        // slices passed to the handler are never empty.
        return text.substring(start, end);
    }
}
