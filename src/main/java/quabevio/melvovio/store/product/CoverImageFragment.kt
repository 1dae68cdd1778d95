/*
 * Shows a product's cover image and, for audio products, connects an ExoPlayer to the layout's
 * control view so the sample can be played. The host calls loadFinished once the view exists.
 * loadFinished stores the detail and runs updateUI, which switches between the audio and ebook
 * cover views, shows or hides the folded-corner preview through handlePreview, and builds the
 * player for audio. The player lives in mPlayer until onDestroy releases it. Taps on the folded
 * corner go to callback as onPreviewClick.
 */
package quabevio.melvovio.store.product

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.audio.views.CustomTimeBar
import quabevio.melvovio.store.data.ProductDetail

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

class CoverImageFragment : Fragment() {

    private lateinit var mPlayerControlView: PlayerControlView
    private lateinit var mImageContainer: CardView
    private lateinit var mCoverAudio: ImageView
    private lateinit var mCoverEbook: ImageView
    private lateinit var mExoProgress: CustomTimeBar
    private lateinit var mPlayPauseContainer: View
    private lateinit var mFoldedCornerGraphic: ImageView
    private lateinit var mFoldedCornerButton: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_product_cover_image_controls, container, false)
    }

    /**
     * The lateinit view fields are assigned only here, so loadFinished must not run before this or
     * the first view access throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mPlayerControlView = view.findViewById(R.id.player)
        mImageContainer = view.findViewById(R.id.image_container)
        mCoverAudio = view.findViewById(R.id.cover_image_audio)
        mPlayPauseContainer = view.findViewById(R.id.play_pause_container)
        mExoProgress = view.findViewById(R.id.exo_progress)
        mCoverEbook = view.findViewById(R.id.cover_image_ebook)
        mFoldedCornerGraphic = view.findViewById(R.id.folded_corner_graphic)
        mFoldedCornerButton = view.findViewById(R.id.folded_corner_button)
        // With no callback set, the tap does nothing.
        mFoldedCornerButton.setOnClickListener {
            callback?.onPreviewClick()
        }

    }

    /**
     * Stops and releases the player, then nulls it so a later call skips the block.
     */
    override fun onDestroy() {
        if (mPlayer != null) {
            mPlayer!!.stop()
            mPlayer!!.release()
            mPlayer = null
        }
        super.onDestroy()
    }

    /**
     * Latest detail passed to loadFinished; updateUI returns early while it is null.
     */
    var mProductDetail: ProductDetail? = null
    var callback: CoverImageFragment.Callback? = null
    /**
     * Each call replaces the stored detail and rebuilds the whole cover UI from it.
     */
    fun loadFinished(productDetail: ProductDetail) {
        mProductDetail = productDetail
        updateUI()
    }

    private fun updateUI() {
        if (mProductDetail == null) return
        val productDetail = mProductDetail
        if (productDetail!!.isAudio) {
            // INVISIBLE hides the ebook cover but keeps its space in the layout, unlike GONE on
            // the other branch.
            mCoverEbook.visibility = View.INVISIBLE
            mPlayPauseContainer.visibility = View.VISIBLE
            mCoverAudio.visibility = View.VISIBLE
            mCoverAudio.setImageBitmap(productDetail.coverImage)
            mExoProgress.visibility = View.VISIBLE
        } else {
            mCoverEbook.visibility = View.VISIBLE
            mCoverEbook.setImageBitmap(productDetail.coverImage)
            mPlayPauseContainer.visibility = View.GONE
            mCoverAudio.visibility = View.GONE
            // Ebook covers get square corners on the card.
            mImageContainer.radius = 0f
            mExoProgress.visibility = View.GONE
        }

        // Must run after the detail is set, because handlePreview reads mProductDetail with !!.
        handlePreview()

        if (productDetail.isAudio) {
            createPlayer()
            val url = productDetail.sampleUrl
            // If the sample URL is null or fails URLUtil.isValidUrl, the play controls are swapped
            // for a static audio icon. createPlayer has already run, so a non-null but invalid URL
            // still gets a player.
            if (url == null || !URLUtil.isValidUrl(url)) {
                val playPauseContainer = requireView().findViewById<FrameLayout>(R.id.play_pause_container)
                playPauseContainer.visibility = View.GONE
                val audioIcon = requireView().findViewById<ImageView>(R.id.audio_icon)
                audioIcon.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Keeps the folded corner only when sampleUrl is non-null, non-empty and not "null" in any
     * case, and the product is not audio. For example, an ebook with sampleUrl "NULL" or any audio
     * product has both corner views hidden.
     */
    private fun handlePreview() {
        val productDetail = mProductDetail!!
        val sampleUrl = productDetail.sampleUrl
        if (sampleUrl != null && sampleUrl.isNotEmpty() && !sampleUrl.equals("null", ignoreCase = true)) {
            // a non-audio product with a sample keeps its preview corner
            if (!productDetail.isAudio) return
        }
        mFoldedCornerGraphic.visibility = View.GONE
        mFoldedCornerButton.visibility = View.GONE
    }

    interface Callback {
        fun onPreviewClick()
    }

    /**
     * Null until createPlayer builds it, and again after onDestroy.
     */
    private var mPlayer: ExoPlayer? = null

    private fun createPlayer() {
        // Returns without a player when the fragment is not attached.
        val context = context ?: return

        if (mProductDetail != null) {
            if (mProductDetail!!.isAudio) {
                if (mProductDetail!!.sampleUrl != null) {
                    val mSampleUrl = Uri.parse(mProductDetail!!.sampleUrl)
                    // Streams the sample over HTTP through an extractor-based source built from
                    // the parsed URL.
                    val mediaSource = ExtractorMediaSource.Factory(
                            DefaultHttpDataSourceFactory("olive-tree")).createMediaSource(mSampleUrl)
                    val bandwidthMeter = DefaultBandwidthMeter()
                    val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
                    val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
                    val loadControl = DefaultLoadControl()
                    mPlayer = ExoPlayerFactory.newSimpleInstance(context, DefaultRenderersFactory(context), trackSelector, loadControl)
                    // prepare starts loading, but ExoPlayer does not play until play-when-ready is
                    // set, which the control view's play button does.
                    mPlayer?.prepare(mediaSource)
                    // The sample plays once and stops at its end.
                    mPlayer?.repeatMode = Player.REPEAT_MODE_OFF
                    mPlayerControlView.setPlayer(mPlayer)
                }
            }

        }
    }
}
