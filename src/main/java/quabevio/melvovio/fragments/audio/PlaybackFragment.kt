/*
 * Shows the playback screen for one audio product and routes its buttons to a media session.
 * onCreate settles the product id, loads its audio book and registers on three event buses.
 * onCreateView inflates a phone or tablet layout, wires seek, chooser, play and menu controls, and
 * builds a MediaBrowserCompat bound to MediaService. Once that browser connects, it creates the
 * MediaControllerCompat through which every seek and pause is sent. Until then those calls do
 * nothing. Subscribed event handlers keep the verse label, progress bar and play indicators
 * current. onPause drops the connection and onDestroy unregisters from the buses.
 */
package quabevio.melvovio.fragments.audio

import android.content.ComponentName
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.RemoteException
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.audio.dash.util.DashPlayUtil
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.events.MediaConnectedEvent
import quabevio.melvovio.audio.events.NewPlayerInstance
import quabevio.melvovio.audio.events.PlayerStateChanged
import quabevio.melvovio.audio.events.TrackNotDownloaded
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.readingplans.events.AudioRPStartedPlaying
import quabevio.melvovio.audio.readingplans.events.EventBusAudioReadingPlans
import quabevio.melvovio.audio.readingplans.events.IntroStarted
import quabevio.melvovio.audio.service.MediaManager
import quabevio.melvovio.audio.service.MediaService
import quabevio.melvovio.audio.service.PlayerInstance
import quabevio.melvovio.audio.util.AudioStatusPersistor
import quabevio.melvovio.audio.util.AudioTextUtil
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.audio.util.LastAudioProgress
import quabevio.melvovio.audio.views.CustomTimeBar
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.receivers.NoisyBroadcastReceiver
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation

import unnamed.AudioBook
import unnamed.Product2
import unnamed.RecentAudioLocation

/**
 * Acts as an IPlaybackFragment, so it can push child screens and pop itself through the container
 * supplied by OTFragment.
 */
class PlaybackFragment : OTFragment(), IPlaybackFragment {

    private lateinit var mPlayerView: PlayerControlView
    private lateinit var mVerseChooser: Button
    private lateinit var mProgress: ProgressBar
    /**
     * Stays null until the media browser connects, so every transport call checks it first.
     */
    private var mController: MediaControllerCompat? = null
    /**
     * Read from the "ProductID" argument; the -1 default is replaced by the last played product.
     */
    private var mProductId: Long = 0
    /**
     * Stays null when no audio book exists for the product id; onCreate then closes the activity.
     */
    private var mAudioBook: AudioBook? = null
    private var mInfoFragment: IAudioDailyReadingFragment? = null
    private lateinit var mFakePlay: View
    private lateinit var mPlayProgress: View
    /**
     * Decides which pair of seek buttons is visible and which overflow menu is inflated.
     */
    private var isVersified = false
    /**
     * Set once in onCreate and used to choose the info fragment type and the format of the verse
     * label.
     */
    private var hasEquivalentEpub = false
    private var mChooserFragment: AudioChooserFragment? = null
    private var mReceiver: NoisyBroadcastReceiver? = null
    private var mDailyReadingController: PlaybackDailyReadingController? = null
    private lateinit var mFooterFragment: PlaybackFooterFragment
    /**
     * Set by the play click when the browser is not yet connected. It is cleared in onConnected
     * before playback starts, so that playback starts only once.
     */
    private var shouldPlayOnceConnected = false
    /**
     * Assigned in onCreateView, so onPause, onRibbonClicked and the reading plan event handler
     * touch it only after the view exists.
     */
    private lateinit var mMediaBrowser: MediaBrowserCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UXEventBus.getDefault().register(this)
        EventBusAudio.getDefault().register(this)
        EventBusAudioReadingPlans.getDefault().register(this)
        // Arguments are required; the !! throws when the fragment was created without a bundle.
        val args = arguments!!
        mProductId = args.getLong("ProductID", -1)
        // A missing key yields the -1 default, and the fragment then falls back to whatever
        // LastAudioProduct holds.
        if (mProductId.toInt() == -1) {
            mProductId = LastAudioProduct.getInstance().product
        } else {
            // For an explicitly chosen product, the stored progress offset is copied into its
            // RecentAudioLocation record and saved, if such a record exists.
            val offset = LastAudioProgress.getProgress(context!!, mProductId)
            val recentAudioLocation = RecentAudioLocation.findByLocation(mProductId)
            if (recentAudioLocation != null) {
                recentAudioLocation.setTimeOffset(offset.toLong())
                recentAudioLocation.Save()
            }
        }
        mAudioBook = AudioUtil.GetAudioBook(mProductId)
        // With no audio book, a message and a fresh exception are logged for a stack trace. On a
        // tablet the fragment is popped from its container, and then the activity is finished.
        // Execution still continues below.
        if (mAudioBook == null) {
            CrashlyticsDelegate.log("No audio book for product id: $mProductId")
            CrashlyticsDelegate.logException(NullPointerException())
            // bail fast
            if (activity != null) {
                if (activity is OTAudioTabletActivity) {
                    (activity as OTAudioTabletActivity?)!!.pop(this)
                }
                activity!!.finish()
            }
        }
        // The elvis fallback makes a missing audio book count as not versified.
        isVersified = mAudioBook?.isBible() ?: false
        hasEquivalentEpub = hasEquivalentEpub(mProductId)
    }

    /**
     * The order here matters. The root is inflated before views are found and before
     * setupInfoFragment, which needs mRootView. The browser is created before the auto-connect
     * check reads its state.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        inflateCorrectXml(inflater, container)
        mPlayerView = mRootView!!.findViewById(R.id.player)
        mVerseChooser = mRootView!!.findViewById(R.id.verse_chooser)
        mProgress = mRootView!!.findViewById(R.id.progress_circular)
        val rew = mRootView!!.findViewById<View>(R.id.ebook_rew)
        val fwd = mRootView!!.findViewById<View>(R.id.ebook_ffwd)
        val versVerseRew = mRootView!!.findViewById<View>(R.id.versified_rew)
        val versVerseFwd = mRootView!!.findViewById<View>(R.id.versified_ffwd)
        mFakePlay = mRootView!!.findViewById(R.id.fake_play)
        mPlayProgress = mRootView!!.findViewById(R.id.play_progress)
        val dismiss = mRootView!!.findViewById<View>(R.id.dismiss_container)
        val overflow = mRootView!!.findViewById<View>(R.id.overflow_container)
        mReceiver = NoisyBroadcastReceiver()
        // Runs here and again in onResume; its null guard means the info fragment is added only
        // once.
        setupInfoFragment()

        // Once laid out, restore the verse chooser label from the persisted audio status
        mRootView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // Removing the listener first makes the label restore run on the first layout pass
                // only.
                v.removeOnLayoutChangeListener(this)
                val instance = AudioStatusPersistor.getInstance()
                val status = instance.get(mProductId)
                if (status != null && status.trackTitle != null) {
                    if (isVersified) {
                        val audioVerseData = status.audioVerseData
                        if (audioVerseData != null) {
                            val verseLocation = otVerseLocation()
                            verseLocation.unpack(audioVerseData.reference)
                            // For a track title T and an unpacked verse number 16, the label
                            // becomes "T:16".
                            val chapterVerse = status.trackTitle + ":" + verseLocation.getVerseNumber()

                            mVerseChooser.text = chapterVerse
                        }
                    } else {
                        mVerseChooser.text = status.trackTitle
                    }
                }
            }
        })

        // Versified books step verse by verse, and other books step by 30 seconds, so only the
        // matching pair of buttons stays visible.
        if (isVersified) {
            rew.visibility = View.GONE
            fwd.visibility = View.GONE
        } else {
            versVerseRew.visibility = View.GONE
            versVerseFwd.visibility = View.GONE
        }
        mVerseChooser.setOnClickListener { v ->
            val args = Bundle()
            args.putLong("ProductId", mProductId)
            mChooserFragment = AudioChooserFragment.newInstance(args)

            // Opens the chooser through pushFragment, so phones get a new activity and tablets an
            // in-place push.
            pushFragment(mChooserFragment!!, args, R.anim.slide_down_into_focus, R.anim.slide_up_out_of_focus)

        }
        rew.setOnClickListener { ebookRewClick() }
        fwd.setOnClickListener { ebookFwdClick() }
        versVerseRew.setOnClickListener { versifiedRewClick() }
        versVerseFwd.setOnClickListener { versifiedFwdClick() }
        // Acts only when DashPlayUtil.shouldPlay allows it. Without a connection, it records the
        // product as last played and connects, deferring playback to onConnected through the flag.
        // With a connection, it plays at once. Either way the play button gives way to the
        // progress view, and a later PlayerStateChanged of type 1 hides both.
        mFakePlay.setOnClickListener {
            if (DashPlayUtil.shouldPlay(activity)) {
                AudioReadingPlanController.getInstance().skipIntro()
                if (!mMediaBrowser.isConnected) {
                    shouldPlayOnceConnected = true
                    LastAudioProduct.getInstance().setProduct(mProductId)
                    mMediaBrowser.connect()
                } else {
                    DashPlayUtil.PlayLastPlayed(context, 1, mProductId)
                }

                mFakePlay.visibility = View.GONE
                mPlayProgress.visibility = View.VISIBLE
            }
        }
        // Any open chooser is closed first, so both it and this fragment leave the container.
        dismiss.setOnClickListener { v ->
            if (mChooserFragment != null)
                mChooserFragment!!.onBackPressed()
            onBackPressed()
        }
        overflow.setOnClickListener { v -> showMenu(v) }
        setupFooter()

        // The wrapper, not mRootView, is the view handed back to the framework; mRootView becomes
        // its child.
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper!!.addView(mRootView)
        wrapper!!.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Connects to MediaService in this application; the controller can exist only after
        // onConnected supplies the session token.
        mMediaBrowser = MediaBrowserCompat(
                activity,
                ComponentName(
                        QuabeVioApplication.getInstance(), MediaService::class.java
                ), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() {
                try {
                    // Get a MediaController for the MediaSession.
                    mController = MediaControllerCompat(
                            QuabeVioApplication.getInstance(),
                            mMediaBrowser.sessionToken
                    )
                    // Attaches the controller to the hosting activity; the !! throws if the
                    // fragment is detached when the callback arrives.
                    MediaControllerCompat.setMediaController(activity!!, mController)
                    // Checked after the controller exists, so a deferred play request from the
                    // play button starts only once the session can receive it.
                    if (shouldPlayOnceConnected) {
                        shouldPlayOnceConnected = false
                        DashPlayUtil.PlayLastPlayed(context, 1, mProductId)
                    }
                    // Announces the connection on the audio bus together with this fragment's
                    // player view.
                    EventBusAudio.getDefault().post(MediaConnectedEvent(1, mPlayerView))
                } catch (e: RemoteException) {
                    Log.e(this@PlaybackFragment.toString(), "Error creating controller", e)
                }
            }

            override fun onConnectionSuspended() {
            }

            override fun onConnectionFailed() {
            }
        }, null
        )
        //if we have a player and we're already playing an audio item, then this is a resume so we want to start right away without pressing play
        val curProduct = LastAudioProduct.getInstance().product == mProductId
        // All four conditions must hold: no connection yet, a player already exists, this product
        // is the last played one, and no reading plan is cancelling. The flag stays false, so
        // onConnected only attaches the controller and does not call PlayLastPlayed again.
        if (!mMediaBrowser.isConnected && PlayerInstance.getInstance().getPlayer() != null && curProduct) {
            val control = AudioReadingPlanController.getInstance()
            if (!control.isCancelling) {
                shouldPlayOnceConnected = false
                mMediaBrowser.connect()
                mFakePlay.visibility = View.GONE
            }
        }

        return wrapper
    }

    /**
     * An empty marker type; posting it on the audio bus makes this fragment pause through its
     * controller.
     */
    class NoisyBroadcastEvent

    /**
     * Disconnects on every pause. Reconnection happens only through the play click, the resume
     * check in onCreateView, or AudioRPStartedPlaying.
     */
    override fun onPause() {
        if (mMediaBrowser.isConnected) {
            mMediaBrowser.disconnect()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Flags the playback screen as visible until onDestroy clears it.
        PlayBackFragmentStatus.setState(true)
        setupInfoFragment()
    }

    override fun onDestroy() {
        // The destroyed event is posted before unregistering from the buses.
        EventBusAudio.getDefault().post(PlaybackFragmentDestroyed(mProductId))
        PlayBackFragmentStatus.setState(false)
        UXEventBus.getDefault().unregister(this)
        EventBusAudio.getDefault().unregister(this)
        EventBusAudioReadingPlans.getDefault().unregister(this)
        if (mDailyReadingController != null)
            mDailyReadingController!!.unregister()
        super.onDestroy()
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun pop() {
        container.pop(this)
    }

    /**
     * Phones launch an OTAudioActivity that targets the dialog container. Tablets push into the
     * activity container with the animations stored in args, but only when the container is an
     * OTAudioTabletActivity; otherwise nothing happens.
     */
    override fun pushFragment(
            fragment: OTFragment, args: Bundle,
            enterAnimResId: Int, exitAnimResId: Int
    ) {
        if (UIUtils.isPhone()) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            OTAudioActivity.launch(activity, fragment.javaClass, args, enterAnimResId, exitAnimResId)
        } else {
            val otFragmentContainerInterface = container
            if (otFragmentContainerInterface is OTAudioTabletActivity) {

                args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                args.putInt("ENTER_ANIMATION", enterAnimResId)
                args.putInt("EXIT_ANIMATION", exitAnimResId)
                fragment.setContainer(otFragmentContainerInterface)
                otFragmentContainerInterface.push(fragment.javaClass, args, fragment)
            }
        }
    }


    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Pauses playback first. When connected this goes through the controller; otherwise it goes
     * through MediaManager 1, if a background player exists. It then creates a bookmark
     * annotation. A null annotation shows an error toast and stops before any dialog appears.
     */
    override fun onRibbonClicked() {
        if (mMediaBrowser.isConnected) {
            if (mController != null) {
                val controls = mController!!.transportControls
                if (controls != null) {
                    controls.pause()
                }
            }
        } else {
            //If there's a player in the background, pause it
            if (PlayerInstance.getInstance().getPlayer() != null) {
                val mediaManager = MediaManager.getInstance(1)
                if (mediaManager != null) {
                    mediaManager.onPause()
                }
            }
        }
        val annotation = AudioUtil.createAudioAnnotation(mProductId)
        if (annotation == null) {
            Toast.makeText(context, "Error creating bookmark", Toast.LENGTH_SHORT).show()
            return
        }

        val builder = AlertDialog.Builder(context!!)
        val dialog = builder.create()
        val layout = layoutInflater.inflate(R.layout.audio_bookmark_created_dialog, null)
        // The dialog is dismissed before the bookmarks screen is pushed.
        layout.findViewById<View>(R.id.view_all_bookmarks).setOnClickListener { v ->
            dialog.dismiss()
            val args = Bundle()
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            args.putLong("ProductID", mProductId)
            val fragment = BookmarksAndClipsFragment.newInstance(args)
            pushFragment(fragment, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
        }
        dialog.setView(layout)

        val window = dialog.window!!
        // Clearing the dim flag leaves the playback screen behind the dialog undimmed.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        dialog.show()

    }

    //rew by 30000
    private fun ebookRewClick() {
        // With no player there is no position to seek from, so the click is ignored.
        val instance = PlayerInstance.getInstance()
        val player = instance.getPlayer()
        if (player == null) {
            return
        }
        val position = player.currentPosition
        // The seek is raised to 0, and lowered to the duration only when the duration is known.
        // From position 10000, the target becomes -20000 and is raised to 0.
        val rew = position - 30000L
        var adjustedSeek = Math.max(0L, rew)
        if (player.duration != C.TIME_UNSET) {
            adjustedSeek = Math.min(adjustedSeek, player.duration)
        }

        // The seek goes through the session, so it does nothing before the browser connects.
        if (mController != null) {
            val controls = mController!!.transportControls
            if (controls != null) {
                controls.seekTo(adjustedSeek)
            }
        }
    }

    //ffwd by 30000
    private fun ebookFwdClick() {
        val instance = PlayerInstance.getInstance()
        val player = instance.getPlayer()
        if (player == null) {
            return
        }
        val position = player.currentPosition
        // The upper clamp applies only when the duration is known. For example, position 100000
        // with duration 110000 gives 130000, which is lowered to 110000.
        val ffwd = position + 30000L
        var adjustedSeek = Math.max(0L, ffwd)
        if (player.duration != C.TIME_UNSET) {
            adjustedSeek = Math.min(adjustedSeek, player.duration)
        }

        if (mController != null) {
            val controls = mController!!.transportControls
            if (controls != null) {
                controls.seekTo(adjustedSeek)
            }
        }
    }

    /**
     * Within the first 1000 ms of the current verse, this jumps to the previous verse's start;
     * later in the verse, it goes back to the current verse's start. With no current verse, it
     * goes to the previous verse. For a verse starting at 50000, position 50400 goes to the
     * previous verse and 53000 goes to 50000. When nothing is found, newPos stays 0, the start of
     * the track.
     */
    private fun versifiedRewClick() {
        val instance = PlayerInstance.getInstance()
        val player = instance.getPlayer() ?: return
        var pos = player.currentPosition
        var newPos = 0L
        var v: AudioTextUtil.AudioVerseData? = null
        v = AudioTextUtil.Instance().findCurrentVerseData(pos)
        if (v != null) {
            if (pos < v!!.start + 1000) {
                v = AudioTextUtil.Instance().findPreviousVerseData(pos)
                if (v != null) {
                    newPos = v!!.start
                }
            } else {
                newPos = v!!.start
            }
        } else {
            v = AudioTextUtil.Instance().findPreviousVerseData(pos)
            if (v != null) {
                newPos = v!!.start
            }
        }

        val trackNumber = AudioTextUtil.Instance().currentTrackNumber
        // A track number of -1 or less means no current track, so no seek is sent.
        if (trackNumber <= -1L) {
            return
        }
        val track = mAudioBook!!.getTrack(trackNumber)
        // Keeps the target inside the track; a length of 200000 caps it at 199999.
        if (newPos >= track.getLength()) {
            newPos = track.getLength() - 1
        }

        if (mController != null) {
            val controls = mController!!.transportControls
            if (controls != null) {
                controls.seekTo(newPos)
            }
        }
    }

    /**
     * Jumps to the next verse's start. With no next verse, it goes to two milliseconds before the
     * track ends, so a length of 200000 gives 199998.
     */
    private fun versifiedFwdClick() {
        val instance = PlayerInstance.getInstance()
        val player = instance.getPlayer() ?: return
        val pos = player.currentPosition
        val trackNumber = AudioTextUtil.Instance().currentTrackNumber
        if (trackNumber <= -1L) {
            return
        }
        var newPos = mAudioBook!!.getTrack(trackNumber).getLength() - 2
        val v = AudioTextUtil.Instance().findNextVerseData(pos)
        if (v != null) {
            newPos = v!!.start
        }
        if (mController != null) {
            val controls = mController!!.transportControls
            if (controls != null) {
                controls.seekTo(newPos)
            }
        }
    }

    /**
     * Returns early once created. It adds the versified info fragment when a text edition is
     * available and the ebook info fragment otherwise. commitAllowingStateLoss keeps the
     * transaction from throwing if it runs after the state has been saved.
     */
    private fun setupInfoFragment() {
        if (mInfoFragment != null) {
            return
        }
        mInfoFragment = if (hasEquivalentEpub) {
            VersifiedPlaybackInfoFragment.newInstance(this, arguments!!)
        } else {
            EbookPlaybackInfoFragment.newInstance(this, arguments!!)
        }
        fragmentManager!!.beginTransaction()
                .add(R.id.content_container, mInfoFragment as androidx.fragment.app.Fragment)
                .commitAllowingStateLoss()
        // The daily reading controller exists only while a reading plan is running, and onDestroy
        // unregisters it.
        if (AudioReadingPlanController.getInstance().isRunning) {
            mDailyReadingController =
                    PlaybackDailyReadingController(context, mRootView!!, mInfoFragment ?: throw  NullPointerException())
            mDailyReadingController!!.register()
        }

    }


    private fun inflateCorrectXml(inflater: LayoutInflater, container: ViewGroup?) {
        // Layout choice uses UIUtils.isTablet, while the footer and pushFragment test
        // UIUtils.isPhone.
        if (UIUtils.isTablet()) {
            mRootView = inflater.inflate(R.layout.nux_playback_fragment_tablet, container, false)
        } else {
            mRootView = inflater.inflate(R.layout.nux_playback_fragment_phone, container, false)
        }
    }

    /**
     * The footer exists only on phones. A tap anywhere on the root then hides the footer's popup
     * card.
     */
    private fun setupFooter() {
        if (!UIUtils.isPhone()) {
            return
        }
        val args = Bundle()
        args.putLong("ProductID", mProductId)
        mFooterFragment = PlaybackFooterFragment.newInstance(args)
        fragmentManager!!.beginTransaction()
                .add(R.id.bottom_buttons_container, mFooterFragment)
                .commit()
        mRootView!!.setOnClickListener { mFooterFragment.hidePopupCard() }
    }

    /**
     * Bible products get their own menu. Each handler pushes its screen and returns false, leaving
     * the click unconsumed.
     */
    private fun showMenu(v: View) {
        val popup = PopupMenu(activity, v, Gravity.RIGHT)
        if (isVersified) {
            popup.inflate(R.menu.playbackbible)
        } else {
            popup.inflate(R.menu.playback)
        }

        val menu = popup.menu

        val bookmarks = menu.findItem(R.id.bookmarks_and_clips)
        bookmarks.setOnMenuItemClickListener {
            val args = Bundle()
            args.putLong("ProductID", mProductId)
            val fragment = BookmarksAndClipsFragment.newInstance(args)
            pushFragment(fragment, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
            false
        }

        val timer = menu.findItem(R.id.sleep_timer)
        timer.setOnMenuItemClickListener {
            val args = Bundle()
            val fragment = SleepTimerFragment.newInstance(args)
            pushFragment(fragment, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
            false
        }

        val details = menu.findItem(R.id.view_details)
        details.setOnMenuItemClickListener {
            val args = Bundle()
            args.putLong("ProductID", mProductId)
            val fragment = AudioDetailsFragment.newInstance(args)
            pushFragment(fragment, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
            false
        }

        // The storage item gets a handler only for versified products, whose menu resource is the
        // one inflated above.
        if (isVersified) {
            val storage = menu.findItem(R.id.manage_storage)
            storage.setOnMenuItemClickListener {
                showAudioDownloads(mProductId)
                false
            }
        }

        popup.show()
    }

    /**
     * Opens the downloads screen in a separate DialogActivity, targeting its dialog container.
     */
    private fun showAudioDownloads(productId: Long) {
        val args = Bundle()
        args.putLong("ProductID", productId)
        args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
        DialogActivity.launch(activity, AudioDownloadFragment::class.java, args)
    }

    // True when any of the audio product's text products is available with content in the library
    private fun hasEquivalentEpub(productId: Long): Boolean {
        // Returns false when there is no audio book or it is not a Product2. Otherwise it returns
        // true at the first text product id whose cached document has content.
        val product = AudioUtil.GetAudioBook(productId) ?: return false
        if (product is Product2) {
            val ids = (product as Product2).textProductIds
            for (i in 0 until ids.size()) {
                val doc = otLibrary.getInstance().getDocumentCached(ids.getLong(i))
                if (doc != null && doc.hasContent()) {
                    return true
                }
            }
        }
        return false
    }

    @Subscribe
    fun onEvent(audioStatus: AudioStatus) {
        if (LastAudioProduct.getInstance().product == mProductId && audioStatus.trackTitle != null) {
            if (isVersified && hasEquivalentEpub) {
                val audioVerseData = audioStatus.audioVerseData
                if (audioVerseData != null) {
                    val verseLocation = otVerseLocation()
                    verseLocation.unpack(audioVerseData.reference)
                    val chapterVerse = audioStatus.trackTitle + ":" + verseLocation.getVerseNumber()
                    mVerseChooser.text = chapterVerse
                } else {
                    mVerseChooser.text = audioStatus.trackTitle
                }
            } else {
                mVerseChooser.text = audioStatus.trackTitle
            }
        }
    }

    @Subscribe
    fun onEvent(event: NewPlayerInstance) {
        // Rebinds the control view whenever a new player instance is announced.
        mPlayerView.setPlayer(PlayerInstance.getInstance().getPlayer())
    }


    override fun reset() {
        // no-op
    }


    @Subscribe
    fun onEvent(event: NoisyBroadcastEvent) {
        // Does nothing while no controller exists, because the pause goes through the session.
        if (mController != null) {
            val controls = mController!!.transportControls
            if (controls != null) {
                controls.pause()
            }
        }
    }

    @Subscribe
    fun onEvent(event: CustomTimeBar.PositionChanged) {
        if (LastAudioProduct.getInstance().product == mProductId) {
            // Computed in doubles, so a zero duration does not throw. For example, position 30000
            // of 120000 gives 25.
            val percent = (event.position / event.duration.toDouble() * 100)
            mProgress.progress = percent.toInt()
        }
    }

    @Subscribe
    fun onEvent(event: PlayerStateChanged) {
        // Event type 1 hides both the play button and the spinner shown after the play click.
        if (event.type == 1) {
            mFakePlay.visibility = View.GONE
            mPlayProgress.visibility = View.GONE
        }
    }

    @Subscribe
    fun onEvent(event: AudioRPStartedPlaying) {
        // Runs on the main thread. It removes the sticky event so it is handled once, then
        // connects if no connection exists.
        Handler(Looper.getMainLooper()).post {
            EventBusAudioReadingPlans.getDefault().removeStickyEvent(event)
            if (!mMediaBrowser.isConnected) {
                mMediaBrowser.connect()
            }
        }
    }

    @Subscribe
    fun onEvent(event: IntroStarted) {
        // Brings the play button back, posted to the main thread, when a reading plan intro
        // begins.
        Handler(Looper.getMainLooper()).post { mFakePlay.visibility = View.VISIBLE }
    }

    @Subscribe
    fun onEvent(event: TrackNotDownloaded) {
        Handler(Looper.getMainLooper()).post {
            // Posted to the main thread, passing the fragment's current view to the toast helper.
            AudioUtil.showProblemWithPlaybackToast(view)
        }
    }
}
