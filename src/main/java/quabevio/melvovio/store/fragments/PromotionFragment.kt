/*
 * Shows a giveaway product found by a code from the arguments and lets the user add it to their
 * library, then download it. onViewCreated shows a spinner, observes PromotionViewModel's live
 * data and starts viewModel.load on an IO coroutine. A null result becomes a network or
 * invalid-code error; a non-null one fills the text, the cover and, for audio, a sample player.
 * The download button steps through registerState: NotRegistered checks registration with
 * StoreManager and syncs the library, and once the state is Registered the next tap queues the
 * download and leaves the screen.
 */
package quabevio.melvovio.store.fragments

import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.data.ProductDetail
import quabevio.melvovio.store.viewModels.PromotionData
import quabevio.melvovio.store.viewModels.PromotionViewModel
import quabevio.melvovio.util.CoreLongArrayCreator
import quabevio.melvovio.util.url.UrlUtil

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
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.Log2
import unnamed.ProductDownloadManager
import unnamed.StoreManager

class PromotionFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), so the loaded PromotionData survives configuration
     * changes; registerProduct and downloadProduct read it back.
     */
    private val viewModel: PromotionViewModel by viewModels()
    /**
     * At most one sample player is held: createPlayer releases the previous one and onDestroy
     * releases the last.
     */
    private var player: ExoPlayer? = null
    private var urlParams: String? = null
    /**
     * Chooses what a download-button tap does; only registerProduct's callback,
     * onProductRegistered and onLibraryUpdated change it.
     */
    internal var registerState = RegisterState.NotRegistered
    /**
     * Runs store and sync callbacks on the main thread, whatever thread they arrive on, and delays
     * leaving the screen after a download is queued.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            urlParams = it.getString(ARG_URL_PARAMETERS, null) // URL parameters, if present
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_promotion_controls, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The retry button, cover container and network message start hidden; the cover container
        // is shown again only when a cover bitmap arrives.
        requireView().findViewById<BaseButton>(R.id.retry_button).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cover_image_container).visibility = View.GONE
        // A missing code becomes an empty string and is still passed to viewModel.load.
        val giveawayCode = arguments?.getString(ARG_GIVEAWAY_CODE, "") ?: ""

        requireView().findViewById<BaseTextView>(R.id.turn_on_network_connection).visibility = View.GONE
        spinnerOn()

        requireView().findViewById<FrameLayout>(R.id.back_arrow).setOnClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }
        requireView().findViewById<BaseButton>(R.id.download_button).setOnClickListener { downloadButtonClicked() }

        // A null value is reported as NoNetwork when the device is offline and as InvalidCode
        // otherwise, so a failed lookup while connected is shown as an invalid or expired offer.
        viewModel.liveData.observe(viewLifecycleOwner, Observer {
            if (it == null && !QuabeVioApplication.getInstance().networkConnected()) {
                showError(Failure.NoNetwork)
                spinnerOff()
            } else if(it == null) {
                showError(Failure.InvalidCode)
                spinnerOff()
            } else {
                // Successful data is applied in a later main-thread message; the spinner keeps
                // running until then.
                mainHandler.post {
                    updateViews(it)
                    hideError()
                    spinnerOff()
                }
            }
        })

        // Runs on the IO dispatcher in lifecycleScope, so it is cancelled when the fragment's
        // lifecycle ends; with no activity nothing is loaded.
        lifecycleScope.launch(Dispatchers.IO) {
            activity?.let {
                viewModel.load(UrlUtil(it), giveawayCode, urlParams)
            }
        }

    }

    /**
     * Stops and releases the sample player so its resources go with the fragment.
     */
    override fun onDestroy() {
        player?.let {
            it.stop()
            it.release()
            player = null
        }

        super.onDestroy()
    }

    /**
     * Returns without changes when the fragment has no activity or is detached, since the posted
     * call can run after the fragment has left.
     */
    internal fun updateViews(promotionData: PromotionData) {
        if (activity == null) {
            return
        }

        if (isDetached) {
            return
        }

        val detail = promotionData.productDetail

        requireView().findViewById<BaseTextView>(R.id.giveaway_text_view).text = getString(R.string.store_free_gift)
        requireView().findViewById<BaseTextView>(R.id.title_text_view).text = detail.title
        updateAuthorsText(detail.authors)
        requireView().findViewById<BaseTextView>(R.id.description_text_view).text = detail.description
        handleDisclaimer(promotionData.disclaimer)

        // For audio, a player is created first; when the sample URL is missing or invalid, the
        // play controls are swapped for a plain audio icon.
        if (detail.isAudio) {
            createPlayer(detail)
            if (promotionData.productDetail.sampleUrl == null || !URLUtil.isValidUrl(promotionData.productDetail.sampleUrl)) {
                requireView().findViewById<FrameLayout>(R.id.play_pause_container).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.audio_icon).visibility = View.VISIBLE
            }
        }

        loadCoverImage(detail)
    }

    /**
     * Shows one of two cover image views, hides the other, and loads the product's cover into it
     * by product id, asking for the large image for ebooks.
     */
    private fun loadCoverImage(productDetail: ProductDetail) {
        val coverImageView = if (productDetail.isAudio) {
            requireView().findViewById<ImageView>(R.id.ebook_cover_image_view).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.audio_cover_image_view)
        } else {
            requireView().findViewById<ImageView>(R.id.audio_cover_image_view).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.ebook_cover_image_view)
        } as ImageView

        val requestUri = if (productDetail.isAudio) {
            "https://images.store.example/store/images40/${productDetail.productId}.jpg"
        } else {
            "https://images.store.example/store/images40/${productDetail.productId}_large.jpg"}

        // Picasso holds targets only weakly, so the anonymous Target is stored in the image view's
        // tag to keep it alive until a callback runs. A failed load leaves the cover container
        // hidden.
        Picasso.get().load(requestUri).into(object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                Log2.getInstance().printLocation()
            }

            override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                Log2.getInstance().printLocation()
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                requireView().findViewById<ConstraintLayout>(R.id.cover_image_container).visibility = View.VISIBLE
                coverImageView.setImageBitmap(bitmap)
            }
        }.also { coverImageView.tag = it })
    }

    /**
     * Builds the label followed by the names, with only the label in bold: for an 8-character
     * label, characters 0 to 7 are bold. The view is hidden when the list is empty.
     */
    private fun updateAuthorsText(authorsNames: List<String>) {
        val authorsLabel = getString(R.string.store_authors_colon)
        val authorsText = String.format("%s %s", authorsLabel, LibraryUtil.createAuthorLabel(authorsNames))

        val richText = SpannableStringBuilder(authorsText)
        richText.setSpan(StyleSpan(Typeface.BOLD), 0, authorsLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<BaseTextView>(R.id.author_text_view).text = richText
        requireView().findViewById<BaseTextView>(R.id.author_text_view).visibility = if (authorsNames.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing without a context. Any other Failure value only makes the error container
     * visible with whatever text it already holds.
     */
    internal fun showError(failureType: Failure) {
        context ?: return
        requireView().findViewById<FrameLayout?>(R.id.error_container).visibility = View.VISIBLE

        when (failureType) {
            Failure.NoNetwork -> {
                requireView().findViewById<BaseTextView>(R.id.unable_to_connect1).text = getString(R.string.giveaway_unable_to_access_free_gift)
                requireView().findViewById<BaseTextView>(R.id.unable_to_connect2).text = getString(R.string.please_try_again_later)
            }
            Failure.InvalidCode -> {
                requireView().findViewById<BaseTextView>(R.id.unable_to_connect1).text = getString(R.string.store_offer_invalid)
                requireView().findViewById<BaseTextView>(R.id.unable_to_connect2).text = getString(R.string.store_giveaway_maybe_expired)
            }
            else ->  {

            }
        }
    }

    internal fun hideError() {
        requireView().findViewById<FrameLayout>(R.id.error_container).visibility = View.GONE
    }

    internal fun showErrorDialog() {
        val ctx = context ?: return

        // The dialog has only an OK button that dismisses it; callers restore the button state
        // before showing it.
        AlertDialog.Builder(ctx).apply {
            setTitle(R.string.store_giveaway_redemption_failed)
            setMessage(R.string.store_giveaway_could_not_be_redeemed)
            setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }

            create().show()
        }
    }

    private fun handleDisclaimer(disclaimer: CharSequence) {
        // LinkMovementMethod lets links inside the disclaimer text be tapped; a blank disclaimer
        // hides the view.
        requireView().findViewById<BaseTextView>(R.id.disclaimer_explanation).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<BaseTextView>(R.id.disclaimer_explanation).text = disclaimer
        requireView().findViewById<BaseTextView>(R.id.disclaimer_explanation).visibility = if (disclaimer.isNotBlank()) View.VISIBLE else View.GONE
    }

    private fun downloadButtonClicked() {
        val activity = activity ?: return

        // Offline taps only show a toast and leave registerState unchanged.
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            Toast.makeText(activity, R.string.network_access_is_unavailable, Toast.LENGTH_LONG).show()
            return
        }

        // In any other state the tap does nothing.
        when (registerState) {
            RegisterState.NotRegistered -> {
                registerProduct()
            }
            RegisterState.Registered -> {
                downloadProduct()
            }
            else -> {
            }
        }
    }

    /**
     * Returns with the button untouched unless there is an activity and loaded product data. The
     * button is disabled and shows loading text while StoreManager answers, which blocks repeated
     * taps.
     */
    private fun registerProduct() {
        activity ?: return
        val productDetail = viewModel.liveData.value?.productDetail ?: return
        requireView().findViewById<BaseButton>(R.id.download_button).isEnabled = false
        requireView().findViewById<BaseButton>(R.id.download_button).text = getString(R.string.text_view_loading)

        // A registered product goes on to the library sync. Otherwise the state stays
        // NotRegistered, the button is restored and an error dialog is shown, unless the view is
        // already gone.
        StoreManager.getInstance().checkProductRegistered(productDetail.productId) { isRegistered ->
            mainHandler.post {
                if (isRegistered) {
                    onProductRegistered()
                } else if (view != null) {
                    registerState = RegisterState.NotRegistered
                    requireView().findViewById<BaseButton>(R.id.download_button).text = getString(R.string.giveaway_add_to_my_library)
                    requireView().findViewById<BaseButton>(R.id.download_button).isEnabled = true
                    showErrorDialog()
                }
            }
        }
    }

    /**
     * Syncs the account and, on success, moves on to onLibraryUpdated; on failure it restores the
     * add-to-library button and shows the error dialog. Nothing happens if the view is gone when
     * the result arrives.
     */
    internal fun onProductRegistered() {
        otLibrary.getInstance().syncAccount(true, null) { isSyncSuccessful ->
            mainHandler.post {
                if (view == null) return@post
                if (isSyncSuccessful) {
                    onLibraryUpdated()
                } else {
                    registerState = RegisterState.NotRegistered
                    requireView().findViewById<BaseButton>(R.id.download_button).text = getString(R.string.giveaway_add_to_my_library)
                    requireView().findViewById<BaseButton>(R.id.download_button).isEnabled = true
                    showErrorDialog()
                }
            }
        }
    }

    /**
     * Re-enables the button, relabels it as download and sets Registered, so the next tap goes to
     * downloadProduct. It uses requireView and is reached only after the view check in
     * onProductRegistered.
     */
    internal fun onLibraryUpdated() {
        requireView().findViewById<BaseButton>(R.id.download_button).isEnabled = true
        registerState = RegisterState.Registered
        requireView().findViewById<BaseButton>(R.id.download_button).text = getString(R.string.download)
        Toast.makeText(requireActivity(), R.string.account_success, Toast.LENGTH_SHORT).show()
    }

    /**
     * Queues the product for download as a one-element id array, disables the button with
     * downloading text, and leaves the screen two seconds later.
     */
    private fun downloadProduct() {
        activity ?: return
        val productDetail = viewModel.liveData.value?.productDetail ?: return
        val hashIds = CoreLongArrayCreator().create(1)
        hashIds.setAt(0, productDetail.productId)
        ProductDownloadManager.advanceQueue().enqueueProducts(hashIds, false,true)

        requireView().findViewById<BaseButton>(R.id.download_button).text = getString(R.string.downloading)
        requireView().findViewById<BaseButton>(R.id.download_button).isEnabled = false

        activity?.let { Toast.makeText(it, R.string.store_queued_for_download_msg, Toast.LENGTH_SHORT).show() }

        // Go back after a short delay.
        mainHandler.postDelayed({
            // The activity is read again when the delay ends, so nothing happens if the fragment
            // has left by then.
            activity?.onBackPressedDispatcher?.onBackPressed()
        }, 2000L)
    }

    /**
     * Builds a player for the sample URL when the product is audio and has one, streams it over
     * HTTP and binds it to the player control view. The old player is stopped and released before
     * the new one is stored.
     */
    private fun createPlayer(productDetail: ProductDetail) {
        val context = context ?: return

        if (productDetail.isAudio && productDetail.sampleUrl != null) {
            val uri = android.net.Uri.parse(productDetail.sampleUrl)
            val dataSourceFactory = DefaultHttpDataSourceFactory("reader-app")
            val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
            val trackSelector = DefaultTrackSelector(videoSelectionFactory)
            val loadControl = DefaultLoadControl()
            val currentPlayer = ExoPlayerFactory.newSimpleInstance(context, DefaultRenderersFactory(context), trackSelector, loadControl)
            player?.let {
                it.stop()
                it.release()
            }
            player = currentPlayer
            currentPlayer.prepare(mediaSource)
            // The sample plays once, without repeating.
            currentPlayer.repeatMode = Player.REPEAT_MODE_OFF

            requireView().findViewById<PlayerControlView>(R.id.player_view).player = currentPlayer
        }
    }

    /**
     * Shown in onViewCreated and hidden by spinnerOff once the live data gives either a result or
     * an error.
     */
    private fun spinnerOn() {
        requireView().findViewById<FrameLayout>(R.id.progress_view).visibility = View.VISIBLE
    }

    internal fun spinnerOff() {
        requireView().findViewById<FrameLayout>(R.id.progress_view).visibility = View.GONE
    }
}

/**
 * Argument key for the giveaway code, read in onViewCreated; without it the code is empty.
 */
val ARG_GIVEAWAY_CODE = "KEY_GIVEAWAY_CODE"
/**
 * Argument key for the URL parameters, read in onCreate and passed to viewModel.load.
 */
val ARG_URL_PARAMETERS = "params"
