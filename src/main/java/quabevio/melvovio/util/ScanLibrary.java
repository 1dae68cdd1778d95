package quabevio.melvovio.util;

import android.os.AsyncTask;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;
import quabevio.melvovio.fragments.updatedfirstrun.util.TrackBundleIdsForProduct;

import com.melvovio.bible.services.UnBundleService;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.ArrayUtils;

import unnamed.LongValue;
import unnamed.ProductDownloadManager;
import unnamed.SortableList;
import unnamed.StoreManager;
import unnamed.TypedArray2;
import unnamed.TypedList;

/**
 * Rescans the library in the background, queues default products that are not installed, and waits
 * until they appear or nothing more is coming for them. filescan_complete is true only once that
 * wait is done.
 */
public class ScanLibrary {

	/**
	 * Static; each Scan copies it when created, so a later customExecute call does not change the
	 * value for a scan still running.
	 */
	private static boolean mInitGUI = true;
	private static long startTime = System.currentTimeMillis();
	public static boolean filescan_complete = false;
	private UnBundleService.UnBundleFinishedEvent mEvent;


	static class Scan extends AsyncTask<UnBundleService.UnBundleFinishedEvent, Void, Void> {

		private final boolean mScanInitGUI = mInitGUI;

		private Scan() {
		}

		/**
		 * On failure this returns an empty array, so callers treat nothing as installed.
		 */
		private TypedArray2<Long> getAllInstalledProductIds() {
			TypedArray2<Long> ta = new TypedList<Long>(Long.class).CreateArray();
			try {
				ta = otLibrary.getInstance().getDocumentIds();
			} catch (final Throwable t) {
				try {
					CrashlyticsDelegate.Companion.logException(t);
				} catch (Throwable t2) {
				}
			}
			return ta;
		}

		@Override
		protected Void doInBackground(UnBundleService.UnBundleFinishedEvent... params) {
			filescan_complete = false;

			UnBundleService.UnBundleFinishedEvent event=params[0];

			try {

				// Fetching info is reset before the refresh so a new version refetches.
				if (QuabeVioApplication.getInstance().isNewVersion()) {
					otLibrary.getInstance().resetFetchingInfo();
				}

				// A null event, a first run or a version update gets a full refresh; any other
				// event only rescans.
				if (event == null || event.isFirstRun() || event.isVersionUpdate()) {
					otLibrary.getInstance().refreshLibrary();
				} else {
					otLibrary.getInstance().rescanAndRefresh();
				}


			} catch (final Throwable t) {
				CrashlyticsDelegate.Companion.logException(t);
			}

			long[] libraryProducts;

			TypedArray2<Long> ar = getAllInstalledProductIds();

			TrackBundleIdsForProduct.getInstance().load();

			// Null ids become 0. The sort is needed by the binarySearch below.
			libraryProducts = ArrayUtils.toPrimitive(ar.items, 0L);
			Arrays.sort(libraryProducts);

            List<Long> allProducts = FirstRunUtil.Companion.getProducts();

			List<Long> queued = new ArrayList<Long>();
			for (int indx = 0; indx < allProducts.size(); indx++) {
                long defaultProduct = allProducts.get(indx);
				int match = Arrays.binarySearch(libraryProducts, defaultProduct);
				// A product also counts as present when every member of its bundle is installed.
				if (match < 0 && !checkBundle(defaultProduct, libraryProducts)) {
					queued.add(defaultProduct);
				}
			}

			SortableList<LongValue> downloadQueued = new SortableList<LongValue>();
			// Products whose registration the store has answered; one it did not register is not
			// downloaded.
			final Set<Long> answered = Collections.synchronizedSet(new HashSet<Long>());

			for (Long q : queued) {
				long product = q;
				// What registerProduct does, keeping the store's answer for the wait below.
				StoreManager.getInstance().checkProductRegistered(product, (registered) -> {
					if (registered) {
						ProductDownloadManager.advanceQueue().enqueueProduct(product, false, true);
					}
					answered.add(product);
				});

				downloadQueued.add(new LongValue(product));
			}

			if (downloadQueued.size() > 0) {

				// wait until every queued product shows up in the library
				boolean allFound = false;
				// Polls every 250 ms until every product is installed, or until none still missing
				// is coming: its registration answered and nothing left for it in the download
				// manager. The bundle check still uses the ids read before the wait.
				while (!allFound) {

					TypedArray2<Long> ta = getAllInstalledProductIds();

					int numInstalled = 0;
					int numComing = 0;
					for (LongValue queuedProduct : downloadQueued) {
						int found = numInstalled;
						for (Long installedId : ta) {
							if (installedId == queuedProduct.getValue()
									|| checkBundle(queuedProduct.getValue(), libraryProducts)) {
								numInstalled++;
							}
						}
						if (numInstalled == found && (!answered.contains(queuedProduct.getValue())
								|| ProductDownloadManager.getInstance().getProductStatus(queuedProduct.getValue()) != 1)) {
							numComing++;
						}
					}

					if (numInstalled == downloadQueued.size() || numComing == 0) {
						allFound = true;
					} else {
						try {
							Thread.sleep(250);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			}

			filescan_complete = true;

			return null;
		}

		/**
		 * A null or empty bundle never counts as present; every member must be installed.
		 */
		private boolean checkBundle(long productId, long[] libraryProducts) {

			List<Long> bundled = TrackBundleIdsForProduct.getInstance().getBundle(productId);

			if (bundled != null && bundled.size() != 0) {

				int numContained = 0;
				for (int indx = 0; indx < bundled.size(); indx++) {

					if (contains(bundled.get(indx), libraryProducts)) {
						numContained++;
					}
				}

				if (numContained == bundled.size()) {
					return true;
				}

			}

			return false;
		}

		/**
		 * Linear scan, so it does not depend on the array being sorted.
		 */
		private boolean contains(long val, long arr[]) {
			for (int indx = 0; indx < arr.length; indx++) {
				long i = arr[indx];
				if (val == i) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Void param) {

			ActivityManager.Instance().GetAsQuabeVioMainActivity().onLibraryScanComplete(mScanInitGUI);
		}
	}

	/**
	 * mInitGUI is set before the task starts so that onPostExecute reads this call's value.
	 */
	public static void customExecute(UnBundleService.UnBundleFinishedEvent event, boolean initGUI) {

		mInitGUI = initGUI;

		PlatformTaskExecutor.Instance();
		Executor ex = PlatformTaskExecutor.get();

		// Runs on the PlatformTaskExecutor executor instead of the AsyncTask default.
		new Scan().executeOnExecutor(ex, event);
	}
}
