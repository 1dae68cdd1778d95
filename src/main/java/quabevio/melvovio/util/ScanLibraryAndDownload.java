/*
 * Runs as an AsyncTask that deletes the excluded products and compares the library's document ids
 * with the default product list. It asks the store whether each missing product is registered and
 * enqueues the registered ones for download. It then polls until each queued id is installed or
 * none still missing is coming. The start and end of the scan are posted as FileScan events from
 * onProgressUpdate on the main thread. The static productsToDownload list is first filled by the
 * constructor and then rebuilt by doInBackground.
 */
package quabevio.melvovio.util;

import android.os.AsyncTask;

import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.util.events.EventBus2;
import quabevio.melvovio.util.events.FileScan;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.LibraryDocument;
import unnamed.LongValue;
import unnamed.ProductDownloadManager;
import unnamed.SortableList;
import unnamed.StoreManager;
import unnamed.TypedArray2;

public class ScanLibraryAndDownload extends AsyncTask<String, String, String> {

	private static ScanLibraryAndDownload mInstance = null;
	/**
	 * Shared across instances; holds the constructor's estimate until doInBackground replaces it
	 * with the list computed after deletions.
	 */
	private static List<Long> productsToDownload = new ArrayList<Long>();

	public static final String FILESCAN_STARTED = "FILESCAN_STARTED";
	public static final String FILESCAN_FINISHED = "FILESCAN_FINISHED";

	public static final String FILEDOWNLOAD_STARTED = "FILEDOWNLOAD_STARTED";
	public static final String FILEDOWNLOAD_FINISHED = "FILEDOWNLOAD_FINISHED";

	public ScanLibraryAndDownload() {
		productsToDownload = queryProductsToDownload();
	}

	/**
	 * Lazily creates one cached task; AsyncTask lets each instance execute only once, so this
	 * instance can run one scan.
	 */
	public static ScanLibraryAndDownload getInstance() {
		if (mInstance == null) {
			mInstance = new ScanLibraryAndDownload();
		}
		return mInstance;
	}

	@Override
	protected String doInBackground(String... params) {

		Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

		publishProgress(FILESCAN_STARTED);

		// Deletion comes before reading the document ids, so removed documents are not counted as
		// installed.
		removeNotProducts();

		long[] libraryProducts = ArrayUtils.toPrimitive(otLibrary.getInstance().getDocumentIds().items, 0L);

		// binarySearch below requires a sorted array, and a negative result means the default
		// product is missing. Example: with ids [5, 9], product 7 gives a negative index and is
		// queued.
		Arrays.sort(libraryProducts);

		List<Long> products = FirstRunUtil.Companion.getProducts();

		productsToDownload = new ArrayList<Long>();

		for (int indx = 0; indx < products.size(); indx++) {

			long defaultProduct = products.get(indx);

			int match = Arrays.binarySearch(libraryProducts, defaultProduct);

			if (match < 0) {

				productsToDownload.add(defaultProduct);
			}
		}

		final SortableList<LongValue> downloadQueued = new SortableList<LongValue>();
		// Products whose registration the store has answered; one it did not register is not
		// downloaded.
		final Set<Long> answered = Collections.synchronizedSet(new HashSet<Long>());
		for (final long q : productsToDownload) {
			// What registerProduct does, keeping the store's answer for the wait below.
			StoreManager.getInstance().checkProductRegistered(q, (registered) -> {
				if (registered) {
					ProductDownloadManager.advanceQueue().enqueueProduct(q, false, true);
				}
				answered.add(q);
			});
			downloadQueued.add(new LongValue(q));
			// onProgressUpdate does not handle this string, so no event is posted for it.
			publishProgress("FILEDOWNLOAD_STARTED");
		}

		if (downloadQueued.size() > 0) {

			// wait until every queued product shows up in the library
			boolean allFound = false;

			// Polls every 250 ms until every product is installed, or until none still missing is
			// coming: its registration answered and nothing left for it in the download manager.
			// Unlike ScanLibrary there is no bundle check, so each queued id must itself appear.
			while (!allFound) {

				final TypedArray2<Long> ta = otLibrary.getInstance().getDocumentIds();

				int numInstalled = 0;
				int numComing = 0;
				for (final LongValue queuedProduct : downloadQueued) {
					// Snapshot of numInstalled, so a product counts as missing when the inner loop
					// adds nothing for it.
					final int found = numInstalled;
					for (final Long installedId : ta) {
						if (installedId == queuedProduct.getValue()) {
							numInstalled++;
						}
					}
					// Example with queued A and B: if A is installed and B is answered with status
					// 1, numComing is 0 and the wait ends. If B is still unanswered, numComing is
					// 1 and the loop sleeps.
					if (numInstalled == found && (!answered.contains(queuedProduct.getValue())
							|| ProductDownloadManager.getInstance().getProductStatus(queuedProduct.getValue()) != 1)) {
						numComing++;
					}
				}

				// Stops when all are installed or no missing product is still expected; the loop
				// has no other exit.
				if (numInstalled == downloadQueued.size() || numComing == 0) {
					allFound = true;
				} else {
					try {
						Thread.sleep(250);
					} catch (final Throwable t) {
						t.printStackTrace();
					}
				}
			}
		}

		publishProgress(FILESCAN_FINISHED);

		return "";
	}

	@Override
	protected void onProgressUpdate(String... values) {

		// Runs on the main thread; only the two scan markers post events.
		if (values[0].equalsIgnoreCase(FILESCAN_STARTED)) {

			EventBus2.getDefault().post(new FileScan(FileScan.FILESCAN_STARTED));

		} else if (values[0].equalsIgnoreCase(FILESCAN_FINISHED)) {

			EventBus2.getDefault().post(new FileScan(FileScan.FILESCAN_FINISHED));
		}
	}

	private void removeNotProducts() {
		// Each listed id is looked up and passed to deleteDocument.
		List<Long> notProducts = FirstRunUtil.Companion.getNotProducts();
		for (int indx = 0; indx < notProducts.size(); indx++) {
			LibraryDocument doc = LibraryDocument.findById(notProducts.get(indx).longValue());
			otLibrary.getInstance().deleteDocument(doc);
		}
	}

	private List<Long> queryProductsToDownload() {

		// Same missing-product computation as doInBackground but without deleting, run on
		// whichever thread constructs the task.
		long[] libraryProducts = ArrayUtils.toPrimitive(otLibrary.getInstance().getDocumentIds().items, 0L);

		Arrays.sort(libraryProducts);

		List<Long> products = FirstRunUtil.Companion.getProducts();

		List<Long> productsToDownload = new ArrayList<Long>();

		for (int indx = 0; indx < products.size(); indx++) {

			long defaultProduct = products.get(indx);

			int match = Arrays.binarySearch(libraryProducts, defaultProduct);

			if (match < 0) {

				productsToDownload.add(defaultProduct);
			}
		}

		return productsToDownload;
	}

	/**
	 * Returns the shared list itself, so it reflects the latest scan or construction.
	 */
	public List<Long> getProductsToDownload() {
		return productsToDownload;
	}


}
