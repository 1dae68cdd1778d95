/*
 * Adapts an XmlPull parser to otCoreSaxReader events. Parse walks the token stream, buffers
 * consecutive text and entity tokens in _foundText, and flushes them as one text event before the
 * next tag, CDATA or comment event and when parsing ends. A cancel flag, set through CancelParsing
 * from within an event handler, stops the loop and suppresses the event that triggered a flush.
 * Parser errors are reported to otCoreSaxReader rather than thrown.
 */
package core.otFoundation.xml.sax2.java;

import core.otFoundation.xml.sax2.ISaxReader;
import core.otFoundation.xml.sax2.otCoreSaxReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import unnamed.DefaultValueMap;
import unnamed.ComparableObject;
import unnamed.RandomAccessInputStream;
import unnamed.RandomAccessStream;

public class otJavaSaxReader extends ComparableObject implements ISaxReader {

// -------------------------------------------------------------------------
// Static
// -------------------------------------------------------------------------

static XmlPullParserFactory factory;

// -------------------------------------------------------------------------
// Data
// -------------------------------------------------------------------------

private boolean cancel = false;
/**
 * Text gathered since the last flush, or null when nothing is pending.
 */
private StringBuffer _foundText;
XmlPullParser        reader;

// -------------------------------------------------------------------------
// Construction
// -------------------------------------------------------------------------

public otJavaSaxReader() {

    reader = null;
    // Retrieve a parser from the factory

    if (factory == null)
        try {
            // The factory is static and created on first construction, then shared by every later
            // instance. Namespace processing is off, so getName returns names as written,
            // including any prefix.
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
        } catch (XmlPullParserException exception) {
            exception.printStackTrace();
        }
    // If no factory or parser could be made, reader stays null and the setInput call in Parse
    // throws; its first catch prints the error and returns.
    if (factory != null)
        {
            try {
                reader = factory.newPullParser();
            } catch (XmlPullParserException exception) {
                exception.printStackTrace();
            }

        }

}
// -------------------------------------------------------------------------
// Parsing
// -------------------------------------------------------------------------

// TODO : add support for otCoreSaxReader flags
private boolean dumpText(otCoreSaxReader saxReader) {
    if (_foundText == null)
        return true;
    if (saxReader != null) {
        // A null saxReader still clears the buffer, which discards the text.
        saxReader.TextEvent(_foundText.toString());
    }
    _foundText = null;
    // Returns false when the text handler cancelled, so the caller skips the event that triggered
    // the flush.
    return !cancel;
}

@Override public void Parse(RandomAccessStream inStream, otCoreSaxReader saxReader, int inFlags) {

    // Reset so that an instance cancelled in an earlier Parse can parse again.
    cancel = false;
    RandomAccessInputStream ras = new RandomAccessInputStream(inStream);
    try {
        // The encoding is passed explicitly as UTF-8 rather than detected. A setup failure returns
        // before StartDocumentEvent, so no events are sent at all. The document type declaration
        // is processed so that the entities it declares (otCoreSaxReader.XHtmlEntityDTD) resolve.
        reader.setInput(ras, "UTF-8");
        reader.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, true);

    } catch (Throwable th) {
        th.printStackTrace();
        return;
    }

    try {
        saxReader.StartDocumentEvent();

        int eevent = reader.getEventType();
        // Starts on START_DOCUMENT, which falls to the default branch; cancel is checked before
        // each token.
        while (!cancel && eevent != XmlPullParser.END_DOCUMENT) {
            switch (eevent) {
            case XmlPullParser.START_TAG: {
                if (!dumpText(saxReader))
                    break;
                String name = reader.getName();
                DefaultValueMap<String, String> attrMap = new DefaultValueMap<>(String.class);
                for (int ii = 0; ii < reader.getAttributeCount(); ii++) {
                    attrMap.put2(reader.getAttributeName(ii), reader.getAttributeValue(ii));
                }

                saxReader.StartTagEvent(name, attrMap);
            }
                break;
            case XmlPullParser.IGNORABLE_WHITESPACE:
                if (reader.getDepth() == 0)
                    break; // whitespace outside the root element is no text
            // Text, non-root whitespace and entity tokens are concatenated. For example, a &amp; b
            // arrives as "a ", "&" and " b" and is sent as one text event, "a & b".
            case XmlPullParser.TEXT:
            case XmlPullParser.ENTITY_REF:
                /* fall thru */ {
                String foundTextTemp = reader.getText();
                if (_foundText == null)
                    _foundText = new StringBuffer(foundTextTemp);
                else
                    _foundText.append(foundTextTemp);
            }
                break;
            case XmlPullParser.END_TAG:
                if (!dumpText(saxReader))
                    break;
                saxReader.EndTagEvent(reader.getName());
                break;
            // CDATA is sent as its own event and is never merged into the surrounding text.
            case XmlPullParser.CDSECT: {
                if (!dumpText(saxReader))
                    break;
                saxReader.CDataEvent(reader.getText());
            }
                break;
            case XmlPullParser.COMMENT:
                if (!dumpText(saxReader))
                    break;
                saxReader.CommentEvent(reader.getText());
                break;
            default:
                break;
            }
            // nextToken is used rather than next so that comments, CDATA sections and entity
            // references arrive as separate tokens.
            eevent = reader.nextToken();
        }
    } catch (Throwable ex) {
        // Errors are printed and reported to the delegate, not rethrown. The finally block still
        // flushes pending text and sends EndDocumentEvent.
        ex.printStackTrace();
        saxReader.ParserErrorEvent(ex.toString());
    } finally {
        dumpText(saxReader);
        saxReader.EndDocumentEvent();
    }
}

/**
 * Only sets the flag; the loop and dumpText check it after the current handler returns.
 */
@Override public void CancelParsing() {
    cancel = true;
}
}
