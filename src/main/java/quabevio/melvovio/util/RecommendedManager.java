/*
 * Fetches the recommended items, wraps each one as an Element and drops those the user already
 * has. An item counts as held if it is a downloadable library document or, except on Amazon
 * devices, an owned Google Play product. The size of the filtered list becomes the badge number
 * read through getBadgeNumber.
 */
package quabevio.melvovio.util;

import quabevio.melvovio.amazon.util.AmazonUtil;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.iap.GooglePlayBillingManager;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;

import unnamed.LibraryDocument;
import unnamed.PcList;
import unnamed.RecommendedItem;
import unnamed.RecommendedItemsManager;
import unnamed.TypedArray2;

public class RecommendedManager {

	private final static String TAG = RecommendedManager.class.getSimpleName();
	private static RecommendedManager mInstance = null;

	/**
	 * Count of recommended items left after the last successful filter; 0 until then.
	 */
	private int mBadgeNumber = 0;

	private RecommendedManager() {

	}

	public static RecommendedManager Instance() {
		// Locks on the TAG string so that concurrent first calls create only one instance.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new RecommendedManager();
			}
			return mInstance;
		}
	}

	public int getBadgeNumber() {
		return mBadgeNumber;
	}

	public void setBadgeNumber(int badgeNumber) {
		mBadgeNumber = badgeNumber;
	}

	public List<Element> loadRecommended(String agecode, boolean forceRefresh) {

		List<Element> elems = new ArrayList<Element>();

		// Any Throwable is logged, and elems is returned as it stands at that point: an empty list
		// if the failure came before filtering. In that case the badge keeps its old value.
		try {

			RecommendedItemsManager.getInstance().refreshRecommendedItems();
			TypedArray2<RecommendedItem> ta = RecommendedItemsManager.getInstance().getItems();

			List<Element> listToFilter = new ArrayList<Element>();

			for (int indx = 0; indx < ta.Length(); indx++) {
				listToFilter.add(new Element(ta.GetAt(indx)));
			}

			elems = filter(agecode, listToFilter);

			// update badge
			if (elems != null) {
				setBadgeNumber(elems.size());
			}

		} catch (Throwable t) {
			CrashlyticsDelegate.Companion.logException(t);
		}

		return elems;
	}

	private List<Element> filter(String agecode, List<Element> recommended) {

		List<Element> filtered = new ArrayList<Element>();

		// Amazon devices check only the library; other devices also drop products whose numeric
		// SKU is owned.
		if (AmazonUtil.getInstance().deviceAmazon()) {

			final PcList<LibraryDocument> lst = otLibrary.getInstance().getDownloadableDocuments();

			for (final Element elem : recommended) {

				if (!contains(lst, elem)) {
					filtered.add(elem);
				}
			}

		} else {

			final PcList<LibraryDocument> lst = otLibrary.getInstance().getDownloadableDocuments();

			ArrayList<String> ownedSkus = null;

			try {
				// A billing failure leaves ownedSkus null, and then only the library check
				// applies.
				ownedSkus = GooglePlayBillingManager.INSTANCE.ownedSkus();
			} catch (Throwable t) {
			}

			for (final Element elem : recommended) {

				if (!contains(lst, ownedSkus, elem)) {
					filtered.add(elem);
				}
			}

		}
		return filtered;
	}

	private boolean contains(PcList<LibraryDocument> downloaded, ArrayList<String> ownedSkus, Element elem) {

		boolean contains = false;

		// Scans every document without stopping early; the result only says whether any id
		// matched.
		for (final LibraryDocument doc : downloaded) {
			if (doc.GetObjectId() == elem.getProductId()) {
				contains = true;
			}
		}

		if (ownedSkus != null) {

			for (final String sku : ownedSkus) {
				try {
					// SKUs that start with "subscription." are skipped, and the rest are parsed as
					// product ids; a non-numeric SKU throws, is printed and is ignored. Example:
					// SKU 1234 marks product 1234 as held.
					if (!sku.startsWith("subscription.") && elem.getProductId() == Long.parseLong(sku)) {
						contains = true;
					}
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
			}

		}

		return contains;
	}

	private boolean contains(PcList<LibraryDocument> downloaded, Element elem) {

		boolean contains = false;

		for (final LibraryDocument doc : downloaded) {
			if (doc.GetObjectId() == elem.getProductId()) {
				contains = true;
			}
		}

		return contains;
	}

}
