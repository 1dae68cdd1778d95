/*
 * Exercises the app's store requests and parsers directly against the local server, with no screen
 * involved. One test reads the home feed, a category, two searches and a product detail. One posts
 * to the subscription marketing URL, parses the reply and then reads the shared FeedFlavors
 * registry. The last asks for the document definitions of a free and an unpaid product, then
 * downloads the free one's file and opens it as a book.
 */
package quabevio.melvovio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.store.data.StoreHomeData;
import quabevio.melvovio.store.loaders.StoreHomeFeedParser;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.store.viewModels.StoreHomeViewModel;
import quabevio.melvovio.util.subscriptions.FeedFlavors;
import quabevio.melvovio.util.subscriptions.SubscriptionFeedParser;
import quabevio.melvovio.util.subscriptions.SubscriptionParseResult;
import stubs.server.LocalServer;
import java.io.File;
import java.nio.file.Files;

import unnamed.Book;
import unnamed.DocumentStore;
import unnamed.FileItem;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpSession;
import unnamed.FetchDocumentDefinitionTask;
import unnamed.ServiceUrls;

/** The store: the app's own requests and parsers read the local server's catalog. */
@RunWith(RobolectricTestRunner.class)
public class StoreFeedTest {
    /**
     * Runs before each test, because every request below goes to this server.
     */
    @Before
    public void server() { LocalServer.start(); }

    /**
     * Keeps the server's order, so assertEquals also checks the ranking (7001 first among the
     * Bibles); an empty productList gives an empty list, which equals List.of().
     */
    static List<Long> ids(CategoryResult result) {
        List<Long> ids = new ArrayList<>();
        for (Product p : result.productList) ids.add(p.getProductId());
        return ids;
    }

    @Test
    public void homeCategorySearchAndProductPage() throws Exception {
        // requestFeed(null) returns the raw feed text, which is wrapped in a JSONObject before the
        // parser turns it into rows.
        StoreHomeData home = new StoreHomeFeedParser().parseFeed(new JSONObject(new StoreHomeViewModel().requestFeed(null)));
        assertNotNull(home);
        // A lower bound rather than an exact count, so extra rows in the catalog do not fail the
        // test.
        assertTrue(home.getRows().size() >= 3); // carousel, featured products, product list

        CategoryResult bibles = StoreUtils.requestContent(ServiceUrls.categoryUrl(101), false, null);
        assertEquals("Bibles", bibles.title);
        assertEquals(List.of(7001L, 16615L, 16583L, 17562L, 16633L), ids(bibles));
        assertEquals(List.of(7002L), ids(StoreUtils.requestContent(ServiceUrls.storeSearchUrl("commentary"), false, null)));
        // Passing through ids() also requires the no-match search to return a result with an empty
        // productList rather than a null one.
        assertEquals(List.of(), ids(StoreUtils.requestContent(ServiceUrls.storeSearchUrl("no such words"), false, null)));

        ProductDetail page = StoreUtils.requestProductDetail(false, 7002, null);
        assertEquals("Lamp Commentary on Beginnings", page.getTitle());
        assertEquals("9.99", page.getOurPrice());
        assertEquals(List.of(8001L), page.getInSubscriptionIds());
        // The document store's lookup by product ID must agree with the title on the product page.
        assertEquals("Lamp Commentary on Beginnings", DocumentStore.findStoreDocument(7002).name.value);
    }

    @Test
    public void subscriptionFeedGivesTheFlavorAndItsPurchaseScreen() {
        // The marketing feed is fetched with POST and read as a string before parsing.
        SubscriptionParseResult feed = SubscriptionFeedParser.INSTANCE.parse(new HttpSession()
                .request(new HttpRequest(HttpMethod.POST, ServiceUrls.subscriptionMarketingUrl())).readString());
        assertTrue(feed.getAllowPurchases());
        // FeedFlavors.INSTANCE is only read after parse, so these checks depend on the parse
        // having filled that shared registry.
        assertEquals("Lamp Plus", FeedFlavors.INSTANCE.get("plus").getTitle());
        assertEquals(2, FeedFlavors.INSTANCE.get("plus").getBillingIds().size());
        assertNotNull(feed.getPurchaseSubscriptionProvider());
        assertEquals("plus", feed.getLibraryBarProvider().getFlavor().getJsonKey());
    }

    @Test
    public void downloadsAreGivenForFreeBooksAndRefusedForUnpaidOnes() throws Exception {
        FetchDocumentDefinitionTask free = new FetchDocumentDefinitionTask(7001, true, "product_id", false);
        free.doTask(null);
        // The free product must resolve to exactly one downloadable file.
        assertEquals(1, free.documentsByProductId.get(7001L).files.size());
        String href = free.documentsByProductId.get(7001L).files.getAt(0).getLocation().ToOTString().value;
        // createTempFile throws IOException unless a "target" directory exists under the working
        // directory.
        File otpub = File.createTempFile("7001", ".otpub", new File("target"));
        Files.write(otpub.toPath(), new HttpSession().request(new HttpRequest(HttpMethod.GET, href)).readBytes().getData());
        // Opening the downloaded bytes as a book with the expected title shows the href served the
        // real book file.
        assertEquals("Test Lamp Bible", Book.open(new FileItem(otpub)).getTitle().value);

        FetchDocumentDefinitionTask unpaid = new FetchDocumentDefinitionTask(7002, true, "product_id", false);
        unpaid.doTask(null);
        // The unpaid product gets no entry at all, and doTask returns normally instead of
        // throwing.
        assertEquals(0, unpaid.documentsByProductId.map.size());
    }
}
