/*
 * Lists a product's features in a vertical RecyclerView and shows the features heading only when
 * there is at least one feature. The adapter exists from construction and is attached in
 * onViewCreated. loadFinished writes to the lateinit heading view, so it has to run after
 * onViewCreated.
 */
package quabevio.melvovio.store.product

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.store.adapters.FeaturesAdapter
import quabevio.melvovio.store.data.ProductDetail

class FeaturesFragment : Fragment() {
    private lateinit var mFeaturesLabel: TextView
    private lateinit var mFeaturesRecyclerView: RecyclerView
    private var mProductDetail: ProductDetail? = null
    /**
     * Created with the fragment, so the same adapter instance keeps receiving lists across
     * loadFinished calls.
     */
    private val mFeaturesAdapter = FeaturesAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_features, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mFeaturesLabel = view.findViewById(R.id.features_text)
        mFeaturesRecyclerView = view.findViewById(R.id.features_recycler_view)
        mFeaturesRecyclerView.layoutManager = LinearLayoutManager(context)
        mFeaturesRecyclerView.adapter = mFeaturesAdapter
    }

    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        // Null features count as an empty list, which clears the adapter and hides the heading.
        val features = productDetail.features ?: emptyList()
        mFeaturesAdapter.swapList(features)
        if (features.isNotEmpty()) {
            mFeaturesLabel.visibility = View.VISIBLE
        } else {
            mFeaturesLabel.visibility = View.GONE
        }
    }
}
