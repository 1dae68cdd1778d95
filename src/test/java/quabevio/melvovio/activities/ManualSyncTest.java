/*
 * Checks a signed-in round trip through the local sync server. A note saved on the device and the
 * place read go up when the manual sync screen's OK is tapped. Altered copies of both are then
 * posted to the server as though from another device, and a second manual sync must bring them
 * down. serverItem parses the server's syncable list and picks one item by table name and a
 * field's text, onServer turns that into a boolean for polling, and sendFromAnotherDevice rebuilds
 * the item's datum under a new client id and posts it. The server must be started and the user
 * logged in first, since the customer id keys every server query.
 */
package quabevio.melvovio.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import quabevio.melvovio.R;

import stubs.server.LocalServer;
import stubs.server.Sync;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.Annotation;
import unnamed.AppData;
import unnamed.OTString;
import unnamed.RecentTextLocation;

/**
 * Signed in, the manual sync screen's sync sends a note made here to the sync
 * service, and brings down a note another device of the same account sent there; the place read
 * (the library's recent text locations) travels the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    /** The server's item of this set and table whose field has this value (null if none). */
    private static Element serverItem(long customer, String set, String table, String field, String value) throws Exception {
        // The reply is XML text holding every syncable of the set for this customer, queried with
        // "above" given as 0.
        String xml = Sync.syncables(customer, Map.of("managed_data_set", set, "above", "0"));
        Element all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8))).getDocumentElement();
        // Walks only the root's direct children, casting each to Element, so the reply is expected
        // to hold item elements and nothing else between them.
        for (Node item = all.getFirstChild(); item != null; item = item.getNextSibling()) {
            // getElementsByTagName searches all descendants, so the field may sit inside the
            // item's datum; t is null when the item has no such field.
            Node t = ((Element) item).getElementsByTagName(field).item(0);
            // Values are compared as plain text, such as the note's title or the product id in
            // decimal, and the first match in document order is returned.
            if (((Element) item).getElementsByTagName("table-name").item(0).getTextContent().equals(table) && t != null && t.getTextContent().equals(value)) return (Element) item;
        }
        // No match gives null, which onServer turns into false so a polling loop keeps waiting.
        return null;
    }

    private static boolean onServer(long customer, String set, String table, String field, String value) {
        // Rethrows the parser's checked exceptions unchecked so the call can sit inside the lambda
        // given to AppStart.runUntil.
        try { return serverItem(customer, set, table, field, value) != null; } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** The item sent again by another device, under its own id, with the given fields changed. */
    private static void sendFromAnotherDevice(long customer, String set, String table, Element item, long clientId, Map<String, String> changed) throws Exception {
        // The envelope is sent with id 0, sequence number 0 and deleted 0, under the same
        // customer; the copied fields follow inside datum.
        StringBuilder xml = new StringBuilder("<syncable><managed-data-set>" + set + "</managed-data-set><table-name>" + table + "</table-name>"
                + "<deleted>0</deleted><id>0</id><customer-id>" + customer + "</customer-id><sequence-number>0</sequence-number><datum>");
        // Copies every field of the server item's datum in its order, so the copy carries the same
        // fields as the original.
        for (Node field = item.getElementsByTagName("datum").item(0).getFirstChild(); field != null; field = field.getNextSibling()) {
            String name = field.getNodeName();
            // client-id always takes the new id, so the test can later find the copy by it; other
            // fields take the changed value when one is given, else the server's text. For
            // example, for the note the title becomes "A light unto my path" and client-id becomes
            // 90001.
            String value = name.equals("client-id") ? String.valueOf(clientId) : changed.getOrDefault(name, field.getTextContent());
            // Each value goes up as Base64 of its UTF-8 bytes, whereas serverItem matches fields
            // as plain text.
            xml.append('<').append(name).append('>').append(Base64.getEncoder().encodeToString(value.getBytes(UTF_8))).append("</").append(name).append('>');
        }
        // Posted with no query parameters; the whole item travels in the XML body.
        Sync.syncItem(customer, Collections.emptyMap(), xml.append("</datum></syncable>").toString());
    }

    private static void manualSync() {
        // setup takes the screen through create, start and resume; settle lets its startup work
        // finish before OK starts the sync.
        ManualSyncActivity sync = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        AppStart.settle();
        AppStart.tap(sync.findViewById(R.id.okay));
    }

    @Test
    public void noteGoesUpAndAnotherDevicesNoteComesDown() throws Exception {
        // Started before login, because both the login and the syncs below talk to it.
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        AppStart.logIn(main, "reader@example.com", "lamp");
        // Read after login so it belongs to the signed-in account the syncs use.
        long customer = MelvoVioAccountManager.getInstance().getCustomerId(false);

        otVerseLocation verse = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);
        // The note gets the same location as its start and its end.
        Annotation note = AppData.getInstance().addNewNote(verse, verse);
        note.setTitle(new OTString("A lamp unto my feet"));
        // The note must be stored locally before the sync, or there is nothing to send.
        assertTrue(note.Save());
        manualSync();
        // The sync finishes asynchronously, so the server is polled (limit 30) until an annotation
        // with this title appears.
        assertTrue(AppStart.runUntil(() -> onServer(customer, "managed_annotations", "annotations", "title", "A lamp unto my feet"), 30));
        // the place read here (the library's history of places read, which the furthest-read prompt offers) went up too
        assertTrue(AppStart.runUntil(() -> onServer(customer, "managed_bookshelf", "recent_text_locations", "product-id", String.valueOf(TestBooks.PRODUCT_ID)), 30));

        // Reads back the note the device just sent and posts it again under client id 90001 with a
        // new title.
        sendFromAnotherDevice(customer, "managed_annotations", "annotations", serverItem(customer, "managed_annotations", "annotations", "title", "A lamp unto my feet"),
                90001, Map.of("title", "A light unto my path"));
        // The place read is posted again under 90002 with a different device id and book, so it
        // cannot be mistaken for the local one.
        sendFromAnotherDevice(customer, "managed_bookshelf", "recent_text_locations", serverItem(customer, "managed_bookshelf", "recent_text_locations", "product-id",
                String.valueOf(TestBooks.PRODUCT_ID)), 90002, Map.of("device-id", "Other tablet", "book", "2"));
        manualSync();
        // Waits for the other device's note to exist locally under its client id, then checks that
        // it carries the changed title and not the original.
        assertTrue(AppStart.runUntil(() -> AppData.getInstance().getAnnotation(90001) != null, 30));
        assertEquals("A light unto my path", AppData.getInstance().getAnnotation(90001).getTitle().value);
        // The place read lands in the library's managed data context rather than in AppData, so it
        // is looked up there by id and by table name.
        assertTrue(AppStart.runUntil(() -> otLibrary.getInstance().GetManagedDataContext().hasObject(90002, RecentTextLocation.getTableName(), false), 30));
    }
}
