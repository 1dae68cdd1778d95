/*
 * Feeds small XHTML strings to otCoreSaxReader with a Recorder delegate that turns each callback
 * into a short string, then compares the whole event list. One test checks the order of tags, the
 * text with its entities resolved, a comment and a CDATA section. One cancels parsing at a start
 * tag and expects only the end-of-document event after it. One checks that a mismatched end tag
 * produces an error event and the parse still ends the document.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.otCoreSaxReader;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The SAX driver (otCoreSaxReader over otJavaSaxReader) on a small XHTML page with entities. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SaxDriverTest {

    /**
     * The reader's entity DTD is placed before the page so that named entities such as nbsp and
     * mdash resolve; the expected text has them as U+00A0 and U+2014, and &#x2019; as U+2019.
     */
    static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + otCoreSaxReader.XHtmlEntityDTD
            + "<html><body><p class=\"v\" data-verse=\"1\">In the&nbsp;beginning &amp; &mdash;&#x2019;"
            + "<!--c--><![CDATA[<x>]]></p><br/></body></html>";

    /** Records events as short strings; cancels at a chosen start tag. */
    static class Recorder implements ISaxReaderDelegate {
        final List<String> events = new ArrayList<>();
        String cancelAt;
        final List<otXmlElement> started = new ArrayList<>();

        public void DidStartDocument(otCoreSaxReader r) { events.add("start"); }
        public void DidEndDocument(otCoreSaxReader r) { events.add("end"); }
        public void DidStartTag(otCoreSaxReader r, otXmlElement tag) {
            started.add(tag);
            // The class and data-verse values are written only when class is present, which is how
            // the paragraph shows as "<p v,1>".
            events.add("<" + tag.GetName() + (tag.GetAttr("class") == null ? "" : " " + tag.GetAttr("class") + "," + tag.GetAttr("data-verse")) + ">");
            // Cancelling here stops further tag and text events, but the cancel test shows
            // DidEndDocument still arrives.
            if (tag.GetName().equals(cancelAt)) r.CancelParsing();
        }
        public void DidEndTag(otCoreSaxReader r, otXmlElement tag) {
            // A "?" marks an end tag whose element object never came to DidStartTag; the expected
            // output has none, so each end tag, including the self-closed br, reuses its start
            // tag's element.
            events.add("</" + tag.GetName() + (started.contains(tag) ? "" : "?") + ">");
        }
        public void DidFindComment(otCoreSaxReader r, String c) { events.add("#" + c); }
        public void DidFindText(otCoreSaxReader r, String t) { events.add("'" + t + "'"); }
        public void DidFindCData(otCoreSaxReader r, String t) { events.add("[" + t + "]"); }
        public void ParserError(String e) { events.add("error " + e); }
    }

    private static List<String> parse(String page, String cancelAt) {
        Recorder recorder = new Recorder();
        recorder.cancelAt = cancelAt;
        new otCoreSaxReader().StartParsing(new ByteArrayReadStream(page), recorder);
        return recorder.events;
    }

    @Test
    public void reportsTagsTextAndEntitiesInOrder() {
        assertEquals("[start, <html>, <body>, <p v,1>, 'In the\u00a0beginning & \u2014\u2019', #c, [<x>], </p>, <br>, </br>, </body>, </html>, end]",
                parse(PAGE, null).toString());
    }

    @Test
    public void cancellingStopsEventsButEndsTheDocument() {
        assertEquals("[start, <html>, <body>, end]", parse(PAGE, "body").toString());
    }

    @Test
    public void aMismatchedEndTagIsReportedBeforeTheEnd() {
        List<String> events = parse("<html><body><p>In the</b></body></html>", null);
        // The error message is not fixed, so only its prefix is checked, and the list is split
        // around it; the text before the bad tag arrives after the error, and no end tags follow.
        assertEquals("[start, <html>, <body>, <p>]", events.subList(0, 4).toString());
        assertTrue(events.get(4), events.get(4).startsWith("error "));
        assertEquals("['In the', end]", events.subList(5, events.size()).toString());
    }
}
