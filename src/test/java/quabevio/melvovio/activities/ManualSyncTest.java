package quabevio.melvovio.activities;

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

/**
 * Issue 17 job 4: signed in, the manual sync screen's sync sends a note made here to the sync
 * service, and brings down a note another device of the same account sent there.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    /** The server's note of this title (null if none). */
    private static Element serverNote(long customer, String title) throws Exception {
        String xml = Sync.syncables(customer, Map.of("managed_data_set", "managed_annotations", "above", "0"));
        Element all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8))).getDocumentElement();
        for (Node item = all.getFirstChild(); item != null; item = item.getNextSibling()) {
            Node t = ((Element) item).getElementsByTagName("title").item(0);
            if (t != null && t.getTextContent().equals(title)) return (Element) item;
        }
        return null;
    }

    /** The note sent again by another device, under its own id and title. */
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

    private static void manualSync() {
        ManualSyncActivity sync = Robolectric.buildActivity(ManualSyncActivity.class).setup().get();
        AppStart.settle();
        sync.findViewById(R.id.okay).performClick();
    }

    @Test
    public void noteGoesUpAndAnotherDevicesNoteComesDown() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        LoginActivity login = SignUpLogInTest.openLogin(main);
        SignUpLogInTest.type(login, R.id.username_edittext, "reader@example.com");
        SignUpLogInTest.type(login, R.id.password_edittext, "lamp");
        login.findViewById(R.id.longin_button).performClick();
        assertTrue(AppStart.runUntil(login::isFinishing, 20));
        long customer = MelvoVioAccountManager.getInstance().getCustomerId(false);

        otVerseLocation verse = new otVerseLocation(TestBooks.PRODUCT_ID, 1, 1, 2, 0);
        Annotation note = AppData.getInstance().addNewNote(verse, verse);
        note.setTitle(new OTString("A lamp unto my feet"));
        assertTrue(note.Save());
        manualSync();
        assertTrue(AppStart.runUntil(() -> {
            try { return serverNote(customer, "A lamp unto my feet") != null; } catch (Exception e) { throw new IllegalStateException(e); }
        }, 30));

        sendFromAnotherDevice(customer, serverNote(customer, "A lamp unto my feet"), 90001, "A light unto my path");
        manualSync();
        assertTrue(AppStart.runUntil(() -> AppData.getInstance().getAnnotation(90001) != null, 30));
        assertEquals("A light unto my path", AppData.getInstance().getAnnotation(90001).getTitle().value);
    }
}
