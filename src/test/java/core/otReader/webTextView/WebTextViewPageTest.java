/*
 * Loads the engine's HTML page in HtmlUnit and injects a JavaScriptInterface object whose output
 * function forwards each JSON message to an otWebTextView on a single worker thread. The view is
 * overridden so the scripts it emits run on that page. Messages the page sends are kept in sent,
 * and notifications the view posts are kept in heard. Each test drives the view or clicks the
 * page, then polls until both sides agree. Page access from the test, the view and the page load
 * is serialised on the test instance.
 */
package core.otReader.webTextView;

import static org.junit.Assert.*;

import core.otBook.location.otVerseLocation;
import core.otBook.util.otLocationRange;
import core.otFoundation.application.otNotificationCenter;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.WebWindowEvent;
import org.htmlunit.WebWindowListener;
import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.NativeObject;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.html.HtmlElement;
import org.htmlunit.html.HtmlPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.TestBooks;
import unnamed.ComparableObject;
import unnamed.HistoryManager;
import unnamed.Hyperlink;
import unnamed.OTString;
import unnamed.UsageManager;

/**
 * The engine page (assets bundled/engine/webTextView.html) runs in HtmlUnit's JavaScript
 * engine and DOM as the WebView runs it: the engine's scripts go into it, and what it sends through
 * JavaScriptInterface.output goes back to the engine, for the test book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebTextViewPageTest {
    /**
     * These lists are written from HtmlUnit's script thread and from the worker, and read by the
     * polling test thread, hence copy-on-write lists.
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();
    private final List<ComparableObject> heard = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so page events reach the engine in the order the page sent them.
     */
    private final ExecutorService ui = Executors.newSingleThreadExecutor();
    // the notification center holds its listeners weakly
    private final ComparableObject listener = new ComparableObject() {
        @Override
        public void HandleNotification(ComparableObject sender, String name, ComparableObject payload) {
            // Only notifications from this test's view are kept.
            if (sender == view) heard.add(payload);
        }
    };
    private WebClient web;
    private HtmlPage page;
    private otWebTextView view;

    @Before
    public void openPage() throws Exception {
        TestBooks.inLibrary();
        view = new otWebTextView(1, 1, UsageManager.getInstance(), HistoryManager.getInstance()) {
            @Override
            public void RunJavascriptOnPage(OTString javascript) {
                // Uses the same lock as the page load below, so a script the engine emits while
                // the page is loading waits until page is assigned.
                synchronized (WebTextViewPageTest.this) {
                    page.executeJavaScript(javascript.toString());
                }
            }
        };
        otNotificationCenter.Instance().Register(listener, otWebTextView.WEB_TEXT_VIEW_HYPERLINK_CLICKED);

        web = new WebClient(BrowserVersion.CHROME);
        web.addWebWindowListener(new WebWindowListener() {
            @Override
            public void webWindowContentChanged(WebWindowEvent event) {
                // the WebView's addJavascriptInterface(..., "JavaScriptInterface")
                Scriptable window = event.getWebWindow().getScriptableObject();
                NativeObject iface = new NativeObject();
                iface.setPrototype(ScriptableObject.getObjectPrototype(window));
                iface.put("output", iface, new BaseFunction() {
                    @Override
                    public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                        // Records the raw JSON and hands it to the worker, so the engine handles
                        // it off the script thread; returning null gives the page no result.
                        String json = Context.toString(args[0]);
                        sent.add(json);
                        // AbstractTextEngineWebView.JavaScriptInterface posts it on to the engine
                        ui.execute(() -> view.HandleJavascriptEventFromPage(json));
                        return null;
                    }
                });
                ScriptableObject.putProperty(window, "JavaScriptInterface", iface);
            }

            @Override
            public void webWindowOpened(WebWindowEvent event) { }

            @Override
            public void webWindowClosed(WebWindowEvent event) { }
        });
        // Held while loading, so engine calls set off by the page's first messages cannot reach
        // page while it is still null.
        synchronized (this) {
            page = web.getPage(new File("src/main/assets/bundled/engine/webTextView.html").toURI().toURL());
        }
    }

    @After
    public void close() {
        // Stops queued page events before the browser is closed.
        ui.shutdownNow();
        web.close();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, then asserts once more so a timeout
        // fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    private boolean sent(String name) {
        // Matches the name with its quotes, so WINDOW_LOCATION_UPDATE does not match inside
        // WINDOW_LOCATION_TITLE_UPDATE.
        return sent.stream().anyMatch(m -> m.contains("\"" + name + "\""));
    }

    private void goToExodus() throws InterruptedException {
        // Goes to book 2 chapter 1 verse 1; the wait ends when that verse's text is rendered.
        view.ChangeLocation(new otVerseLocation(TestBooks.PRODUCT_ID, 2, 1, 1, 0));
        await(() -> page.asNormalizedText().contains("The river carried the light to the sea."));
    }

    @Test
    public void aLocationChangeIsAnsweredAndItsContentShowsAndIsReported() throws Exception {
        // This message was sent while the page loaded in openPage.
        assertTrue(sent("WEB_TEXT_VIEW_PAGE_LOADED"));
        otNotificationCenter.Instance().Register(listener, otWebTextView.WINDOW_LOCATION_TITLE_UPDATE);
        goToExodus();
        assertTrue(sent("WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE"));
        // the block range and the location the page reports reach the engine
        await(() -> view.GetCurrentLastBlockID() == 2 && view.mDestinationRange == null && view.GetCurrentLocationRange() != null);
        assertEquals(TestBooks.PRODUCT_ID, view.GetCurrentStartLocation().findWordLocation().getVerse());
        // the place it shows is the window's title too, which the engine posts for the toolbar
        String shown = sent.stream().filter(m -> m.contains("\"WINDOW_LOCATION_UPDATE\"")).findFirst().get();
        // The first location update must have a twin message that differs only in its name.
        assertTrue(sent.contains(shown.replace("WINDOW_LOCATION_UPDATE", "WINDOW_LOCATION_TITLE_UPDATE")));
        // One notification arrives, for the title update registered above. It carries a range
        // whose start equals the view's current start.
        await(() -> heard.size() == 1 && view.GetCurrentStartLocation().IsEqual(((otLocationRange) heard.get(0)).getStart()));
        // the content around it came (blocks 1-2), and with the whole book on screen the page asks
        // for more on both sides
        assertTrue(page.asNormalizedText().contains("At dusk the keeper lit the lamp on the hill."));
        await(() -> sent("WEB_TEXT_VIEW_REQUEST_CONTENT") && sent.stream().anyMatch(m -> m.contains("{\"firstBlockId\":1,\"lastBlockId\":2}")));
    }

    @Test
    public void linkTapsAndASelectionSendTheirMessages() throws Exception {
        goToExodus();
        synchronized (this) {
            // Both clicks run under the lock, so no engine script runs on the page between them.
            // Each click posts one hyperlink notification, in click order.
            page.<HtmlElement>querySelector("a[data-vlink]").click();
            page.<HtmlElement>querySelector(".footnote").click();
        }
        await(() -> heard.size() == 2);
        Hyperlink crossRef = (Hyperlink) heard.get(0), footnote = (Hyperlink) heard.get(1);
        assertEquals(2, crossRef.getVerseLocation().getBook());
        assertEquals(11, footnote.getType());
        assertEquals("Or, the rushes.", footnote.getData().toValue().toString());

        synchronized (this) {
            // Selects the whole element of verse 1.1.1 and fires mouseup, which the wait below
            // needs before the view holds a selection.
            page.executeJavaScript("var r = document.createRange(); r.selectNodeContents(document.querySelector('[data-verse=\"1.1.1\"]'));"
                    + "getSelection().removeAllRanges(); getSelection().addRange(r);"
                    + "document.dispatchEvent(new MouseEvent('mouseup'));");
        }
        await(() -> view.GetCurrentSelectionInfo() != null);
        // The selected text includes the verse number that opens the verse element.
        assertEquals("1 At dusk the keeper lit the lamp on the hill.", view.GetCurrentSelectionInfo().selectedText.toString());
        assertEquals(1, view.GetSelectedStartPosition().findWordLocation().getBook());
        // the range ends at the last word selected, "hill."
        assertEquals(13, view.GetSelectedEndPosition().findWordLocation().wordIndex);
    }
}
