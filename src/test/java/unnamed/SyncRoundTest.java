package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.otBook.location.otVerseLocation;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import stubs.server.LocalServer;
import stubs.server.Sync;
import testsupport.TestAppModule;
import testsupport.TestBooks;

/** Issue 17: a sync round of the annotations against the sync service of the local replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SyncRoundTest {

    static final otVerseLocation VERSE = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);

    /** The server's copy of this device's note, sent again by another device under its own id and title. */
    private static void sendFromAnotherDevice(long customer, Element note, long clientId, String title) throws Exception {
        StringBuilder xml = new StringBuilder("<syncable><managed-data-set>managed_annotations</managed-data-set><table-name>annotations</table-name>"
                + "<deleted>0</deleted><id>0</id><customer-id>" + customer + "</customer-id><sequence-number>0</sequence-number><datum>");
        for (Node field = note.getElementsByTagName("datum").item(0).getFirstChild(); field != null; field = field.getNextSibling()) {
            String name = field.getNodeName();
            String value = name.equals("client-id") ? String.valueOf(clientId) : name.equals("title") ? title : field.getTextContent();
            xml.append('<').append(name).append('>').append(Base64.getEncoder().encodeToString(value.getBytes(UTF_8))).append("</").append(name).append('>');
        }
        Sync.syncItem(customer, Collections.emptyMap(), xml.append("</datum></syncable>").toString());
    }

    @Test
    public void noteGoesUpAndAnotherDevicesNoteComesDown() throws Exception {
        TestAppModule.install();
        LocalServer.start();
        MelvoVioAccountManager accounts = MelvoVioAccountManager.getInstance();
        assertTrue(accounts.login(new OTString("lydia@reader.example"), new OTString("purple"), true, 0));
        long customer = accounts.getCustomerId(false);
        TestBooks.inLibrary();
        AppData data = AppData.getInstance();
        Annotation note = data.addNewNote(VERSE, VERSE);
        note.setTitle(new OTString("A lamp unto my feet"));
        assertTrue(note.Save());

        SyncClient client = data.GetSyncClient();
        assertTrue(client.performSync(new ManagedDataSyncClient2(new OTString("annotations")), new CancelToken()));
        Map<String, String> all = Map.of("managed_data_set", "managed_annotations", "above", "0");
        Element notes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(Sync.syncables(customer, all).getBytes(UTF_8))).getDocumentElement();
        Element sent = null;
        for (Node item = notes.getFirstChild(); item != null; item = item.getNextSibling())
            if (((Element) item).getElementsByTagName("table-name").item(0).getTextContent().equals("annotations")) sent = (Element) item;
        assertEquals("A lamp unto my feet", sent.getElementsByTagName("title").item(0).getTextContent());

        sendFromAnotherDevice(customer, sent, 90001, "A light unto my path");
        assertTrue(client.performSync(new ManagedDataSyncClient2(new OTString("annotations")), new CancelToken()));
        assertEquals("A light unto my path", data.getAnnotation(90001).getTitle().value);
    }
}
