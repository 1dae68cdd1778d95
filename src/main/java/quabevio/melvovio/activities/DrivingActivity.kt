/*
 * Shows a full-screen driving-mode player for one audio product, chosen by the "ProductId" intent
 * extra. On create it loads the product's audiobook for the title, cover and blurred backdrop, and
 * builds a MediaBrowserCompat for MediaService whose controller is installed on the main activity.
 * Playback starts when the fake play button is pressed, or the browser connects straight away when
 * a player for the same product is already active. Handlers on the audio event bus rebind the
 * player view, refresh the title and show playback errors; registration lasts from onCreate to
 * onDestroy, and the browser is disconnected on pause.
 */
package quabevio.melvovio.activities

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.audio.dash.util.DashPlayUtil
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.events.MediaConnectedEvent
import quabevio.melvovio.audio.events.NewPlayerInstance
import quabevio.melvovio.audio.events.TrackNotDownloaded
import quabevio.melvovio.audio.service.MediaService
import quabevio.melvovio.audio.service.PlayerInstance
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.BlurUtils
import quabevio.melvovio.util.ReadingModeUtils

import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.common.eventbus.Subscribe

import core.otBook.location.otVerseLocation

import java.util.Locale

import unnamed.AudioBook
import unnamed.BookNames

/**
 * Holds the view references and media-browser state for a single product. The state is filled in
 * onCreate and changed later by the click listeners, the connection callbacks and the bus
 * handlers.
 */
class DrivingActivity : FragmentActivity() {

    /**
     * Becomes -1 when the intent carries no "ProductId" extra, because that is the getLong
     * default.
     */
    private var mProductId: Long = 0
    /**
     * Null when AudioUtil finds no audiobook for the id; the title, cover and blur steps all check
     * for this first.
     */
    private var mAudioBook: AudioBook? = null
    private lateinit var mButtonBar: View
    private lateinit var mRootView: View
    private lateinit var mCoverImage: ImageView
    private lateinit var mBlurred: ImageView
    private lateinit var mClose: View
    private lateinit var mReplay: ImageView
    private lateinit var mPlay: View
    private lateinit var mFakePlay: View
    private lateinit var mRewindContainer: View
    private lateinit var mTrackTitle: TextView
    private var mMediaBrowser: MediaBrowserCompat? = null
    private var mController: MediaControllerCompat? = null
    private var musicBound = false
    /**
     * Records a play request made before the browser connected. onConnected clears it before it
     * starts playback, so one request plays only once.
     */
    private var shouldPlayOnceConnected = false
    private lateinit var mPlayerView: PlayerControlView
    private lateinit var mBookmarkContainer: View
    internal lateinit var mBookmarkNotification: View

    public override fun onCreate(savedInstanceState: Bundle?) {

        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this))

        super.onCreate(savedInstanceState)
        setContentView(R.layout.nux_driving_activity)

        // Registering before the browser can connect means the handlers are already in place for
        // any events posted during connection; onDestroy undoes this.
        EventBusAudio.getDefault().register(this)

        // The !! on extras throws if the activity is started without any extras.
        mProductId = intent!!.extras!!.getLong("ProductId", -1)
        mAudioBook = AudioUtil.GetAudioBook(mProductId)

        mRootView = findViewById(R.id.root)
        mPlayerView = findViewById(R.id.player)
        mCoverImage = findViewById(R.id.cover_image)
        mBlurred = findViewById(R.id.blurred_image)
        mClose = findViewById(R.id.close_view)
        mButtonBar = findViewById(R.id.button_bar)
        mReplay = findViewById(R.id.rewind_icon)
        mPlay = findViewById(R.id.exo_play)
        mFakePlay = findViewById(R.id.fake_play)
        mRewindContainer = findViewById(R.id.exo_rew)
        mTrackTitle = findViewById(R.id.track_title)
        mBookmarkNotification = findViewById(R.id.bookmark_notification)
        mBookmarkContainer = findViewById(R.id.bookmark_container)

        // The rewind control has no width or height until it has been laid out, so the button bar
        // is sized from inside its first layout pass.
        mRewindContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself so that the sizing and the blur run only once.
                view.removeOnLayoutChangeListener(this)
                if (mAudioBook != null) {
                    setImageBlurs()
                }
                // The bar's thickness is set to one button's size. For example, a 120 px wide
                // rewind control in portrait gives a 120 px tall bar, and in landscape its height
                // sets the bar's width.
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    val buttonSize = view.width
                    mButtonBar.layoutParams.height = buttonSize
                } else {
                    val buttonSize = view.height
                    mButtonBar.layoutParams.width = buttonSize
                }
                mButtonBar.invalidate()
            }
        })

        mClose.setOnClickListener {
            finish()
        }

        // Stores an audio annotation for this product and briefly shows the bookmark notification.
        mBookmarkContainer.setOnClickListener {
            AudioUtil.createAudioAnnotation(mProductId)
            animateBookmarkNotification(true)
        }

        // The fake button covers the real play control until a play is requested. If the browser
        // is not connected, the play is deferred to onConnected; otherwise it starts at once.
        mFakePlay.setOnClickListener {
            if (!mMediaBrowser!!.isConnected) {
                shouldPlayOnceConnected = true
                mMediaBrowser!!.connect()
            } else {
                DashPlayUtil.PlayLastPlayed(this, 1, mProductId)
            }
            mFakePlay.visibility = View.GONE
            mPlay.translationX = 0f
        }

        // A verse-timed audiobook marks a text-based book, so the rewind control shows the previous-verse
        // icon.
        if (mAudioBook != null) {
            if (mAudioBook!!.audiobook != null) {
                mReplay.setImageResource(R.drawable.ic_previous_verse_driving_mode)
            }
        }

        if (mAudioBook != null) {
            mTrackTitle.text = mAudioBook!!.title
            // The !! throws when the book has no cover image.
            val buf = mAudioBook!!.getCoverImage(false).image!!.GetSourceData()
            val b = BitmapFactory.decodeByteArray(buf, 0, buf.size)
            mCoverImage.setImageBitmap(b)
        }

        // Clearing the force-not-fullscreen flag lets the full-screen flag take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mMediaBrowser = MediaBrowserCompat(this,
                ComponentName(QuabeVioApplication.getInstance(), MediaService::class.java),
                object : MediaBrowserCompat.ConnectionCallback() {
                    override fun onConnected() {
                        try {
                            mPlay.translationX = 0f
                            // The controller uses the application context and is installed on the
                            // main activity, not on this one.
                            mController = MediaControllerCompat(QuabeVioApplication.getInstance(),
                                    mMediaBrowser!!.sessionToken)
                            MediaControllerCompat.setMediaController(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mController)
                            if (shouldPlayOnceConnected) {
                                shouldPlayOnceConnected = false
                                DashPlayUtil.PlayLastPlayed(this@DrivingActivity, 1, mProductId)
                            }
                            musicBound = true
                            // Passes the player view in the event so that a subscriber can attach
                            // the player to it.
                            EventBusAudio.getDefault().post(MediaConnectedEvent(1, mPlayerView))
                        } catch (e: RemoteException) {
                            Log.e(TAG, "Error creating controller", e)
                        }
                    }

                    override fun onConnectionSuspended() {
                        musicBound = false
                    }

                    override fun onConnectionFailed() {
                        musicBound = false
                    }
                }, null)

        val isSameProduct = LastAudioProduct.getInstance().product == mProductId


        // a player is active and the last player data is the same product
        if (!mMediaBrowser!!.isConnected && PlayerInstance.getInstance().player != null && isSameProduct) {
            // Reconnects to the player that is already running without starting a new play, and
            // removes the fake button so the real controls are reachable.
            shouldPlayOnceConnected = false
            mMediaBrowser!!.connect()
            mFakePlay.visibility = View.GONE
        }

        ActivityManager.normalizeNavigationButtonColor(this)
    }

    override fun onPause() {
        // The disconnect only happens here. A reconnect happens only through onCreate or a
        // fake-play click.
        if (mMediaBrowser!!.isConnected) {
            mMediaBrowser!!.disconnect()
        }
        super.onPause()
    }

    override fun onDestroy() {
        EventBusAudio.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: NewPlayerInstance) {
        // Points the control view at whichever player PlayerInstance holds now.
        mPlayerView.player = PlayerInstance.getInstance().player
    }

    @Subscribe
    fun onEvent(event: AudioStatus) {
        updateTitle(event)
    }

    @Subscribe
    fun onEvent(event: TrackNotDownloaded) {
        // Posts to the main looper because the toast touches mRootView and this event may arrive
        // on another thread.
        Handler(Looper.getMainLooper()).post {  AudioUtil.showProblemWithPlaybackToast(mRootView)}
    }

    private fun updateTitle(event: AudioStatus) {
        // A verse-timed audiobook means text-based audio. When verse data is present the title becomes
        // "<book> <chapter>:<getVerseNumber()>", for example "John 3:16"; otherwise the track title is
        // used.
        val updateText = if (mAudioBook?.audiobook != null) {
            // text based
            val audioData = event.audioVerseData
            if (audioData != null) {
                val loc = otVerseLocation()
                // Unpacks the packed verse reference into book, chapter and verse, which the
                // format call below reads.
                loc.unpack(audioData.reference)
                val BookName = BookNames.getBookName(loc.getBook(), false)
                String.format(Locale.getDefault(), "%s %d:%d", BookName, loc.getChapter(), loc.getVerseNumber())
            } else {
                event.trackTitle
            }
        } else {
            // read based
            event.trackTitle
        }
        mTrackTitle.text = updateText
    }

    /**
     * Decodes the cover bytes again and blurs them with radius 25f for the backdrop. mAudioBook
     * must not be null here; the layout listener checks this before calling.
     */
    fun setImageBlurs() {
        val buf = mAudioBook!!.getCoverImage(false).image!!.GetSourceData()
        val mBackImage = BitmapFactory.decodeByteArray(buf, 0, buf.size)
        val mBlurredBackImage = BlurUtils.getBlurredBitmap(this, mBackImage, 25f)

        mBlurred.setImageBitmap(mBlurredBackImage)
    }

    fun animateBookmarkNotification(visible: Boolean) {
        // Runs alpha from 0 to 1 when showing and from 1 to 0 when hiding. The AnimatorSet wraps
        // the single animator so a listener can be attached.
        val animator = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (visible) 1f else 0f)
        animator.duration = 400
        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mBookmarkNotification.alpha = alpha
        }
        val set = AnimatorSet()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Visibility is set only when showing. Hiding just fades alpha to 0, so the view
                // stays VISIBLE but transparent.
                if (visible) {
                    mBookmarkNotification.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                // After a fade-in, a hide is scheduled 500 ms later. A full flash therefore lasts
                // 400 + 500 + 400 = 1300 ms.
                if (visible) {
                    // Handler() binds to the current thread's looper, which is the main thread
                    // because animator callbacks run there.
                    Handler().postDelayed({ animateBookmarkNotification(false) }, 500)
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        set.play(animator)
        set.start()
    }

    companion object {

        private val TAG = DrivingActivity::class.java.simpleName
    }

}
