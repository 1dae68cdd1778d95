/*
 * Provides a screen for firing the app's custom URLs. A text field and button run whatever URL is
 * typed, and a list built from URLS runs a fixed URL when a row is tapped. Both paths end in
 * handleCustomUrl on a single UrlUtil, which is built from the hosting activity in onCreate.
 * onCreate must run before onViewCreated, because both click handlers read the lateinit urlUtil.
 * onDestroy then clears that UrlUtil's activityRef.
 */
package quabevio.melvovio.fragments.urltest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseEditText
import quabevio.melvovio.util.url.UrlUtil

/**
 * Sole data source for OTURLTestAdapter. Its size is the row count and its order is the list
 * order, so any entry added here appears as a new row with no adapter change. Entries cover bare
 * paths, numeric ids, query strings and percent-encoded parameters.
 */
internal val URLS = arrayOf(
	"melvovio://product/16583",
	"melvovio://product/17320",
	"melvovio://change_setting/scroll/vertical",
	"melvovio://change_setting/scroll/horizontal",
	"melvovio://change_setting/theme/dark",
	"melvovio://change_setting/theme/default",
	"melvovio://settings",
	"melvovio://settings/fonts",
	"melvovio://settings/colors",
	"melvovio://store/product/16583",
	"melvovio://store/product/16583?myKey=myValue",
	"melvovio://store/subscription",
	"melvovio://store/subscription/63659",
	"melvovio://store/subscription/learn_more/nkjv",
	"melvovio://store/storeUrl",
	"melvovio://store/storeUrl?myKey=myValue",
	"melvovio://store/storeUrl/cat/300",
	"melvovio://store/storeUrl/cat/300?list=study_bibles",
	"melvovio://store/cat/300",
	"melvovio://store/cat/300?list=study_bibles",
	"melvovio://store/author/497",
	"melvovio://store/author/497?myKey=myValue",
	"melvovio://store/publisher/11",
	"melvovio://store/publisher/11?myKey=myValue",
	"melvovio://store/storeUrl/giveaway/promo_code=marktptaudiotest2021test",
	"melvovio://store/storeUrl/giveaway/promo_code=spurgeonpsalmfeb2021test",
	"melvovio://store/storeUrl/giveaway/promo_code=spurgeonpsalmfeb2021test?myKey=myValue",
	"melvovio://bible/romans.8.8",
	"melvovio://bible/45.8.8",
	"melvovio://mystuff/messages",
	"melvovio://mystuff/notes",
	"melvovio://mystuff/history",
	"melvovio://mystuff/help",
	"melvovio://mystuff/messages/10000897",
	"melvovio://mystuff/readingplans",
	"melvovio://mystuff/readingplans/featured",
	"melvovio://mystuff/readingplans/myplans",
	"melvovio://mystuff/readingplans/categories",
	"melvovio://mystuff/readingplans/984322104",
	"melvovio://library",
	"melvovio://library/all",
	"melvovio://library/recents",
	"melvovio://library/favorites",
	"melvovio://library/categories",
	"melvovio://library/recommended",
	"melvovio://lookup/jesus",
	"melvovio://search/bethlehem",
	"melvovio://search/bethlehem/esv",
	"melvovio://search/bethlehem/17562",
	"melvovio://verseguide/45.8.28",
	"melvovio://verseguide/3.2.1-3.2.10",
	"melvovio://splitwindow",
	"melvovio://splitwindow/product",
	"melvovio://splitwindow/notes",
	"melvovio://splitwindow/resourceguide",
	"melvovio://splitwindow/product/17562",
	"melvovio://login",
	"melvovio://login/new",
	"melvovio://votd",
	"melvovio://votd/7.28",
	"melvovio://votd/7.28.17562",
	"melvovio://messaging/funnel?id=2&value=true&message=We%20just%20toggled%20your%20funnel%20to%20True",
	"melvovio://messaging/funnel?id=2&value=false&message=We%20just%20toggled%20your%20funnel%20to%20False",
	"melvovio://contact_support?diagnostics=false",
	"melvovio://contact_support?diagnostics=true",
)

/**
 * Neither the typed text nor the list rows are checked here. Every string goes straight to
 * UrlUtil.handleCustomUrl.
 */
class OTURLTestFragment : Fragment() {
	// Set in onCreate. Reading it earlier throws UninitializedPropertyAccessException.
	private lateinit var urlUtil: UrlUtil

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// requireActivity throws IllegalStateException if the fragment is not attached. onCreate
		// runs only while the fragment is attached.
		urlUtil = UrlUtil(requireActivity())
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.fragment_ot_url_testing, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// The edit text is looked up and read inside the click handler, so each tap sends the
		// field's current contents rather than its text at setup.
		requireView().findViewById<BaseButton>(R.id.url_execute_button).setOnClickListener {
			urlUtil.handleCustomUrl(requireView().findViewById<BaseEditText>(R.id.url_edit_text).text.toString())
		}
		// RecyclerView is written with its full package name here because only the adapter and
		// layout manager classes are imported.
		requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.url_recycler_view).apply {
			layoutManager = LinearLayoutManager(activity)
			// The adapter only reports which URL was tapped. Passing this lambda makes list taps
			// use the same urlUtil instance as the button.
			adapter = OTURLTestAdapter { urlUtil.handleCustomUrl(it) }
		}
	}

	override fun onDestroy() {
		// The reference is cleared before super.onDestroy, so urlUtil no longer points at the
		// activity once the fragment is gone.
		urlUtil.activityRef.clear()
		super.onDestroy()
	}
}
