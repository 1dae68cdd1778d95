/*
 * Runs the app's slide-out drawer. Depending on sign-in state it shows either a sign-in button or
 * the account details with a divider and sync button. It also shows a sync-error banner with a
 * clickable link, driven by the sync manager's minimum client priority. The open state lives in
 * drawerIsOpen, which is set right away by bus events and confirmed by the DrawerLayout listener
 * installed in setDrawerLayout. A screen requested through OpenDrawerEvent waits until the drawer
 * reports it is open. Registrations come in pairs: the sync and feed listeners span onCreate to
 * onDestroy, and the three buses span onViewCreated to onDestroyView.
 */
package quabevio.melvovio.fragments.drawer

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.BurgerActivityClosed
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.UXToggleDrawerEvent
import quabevio.melvovio.activities.NavActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.adapters.drawer.DrawerAdapter
import quabevio.melvovio.adapters.drawer.IDrawerAdapterCallback
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.fragments.LoginOTContainerFragment
import quabevio.melvovio.fragments.subscriptions.AccountStatusFragment
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionInfoFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.LoginManager
import quabevio.melvovio.util.events.ReadingModeBus
import quabevio.melvovio.util.subscriptions.IFeedCallback
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.MainDrawerLayout

import core.otBook.library.otLibrary
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.settings.MelvoVioAccountManager

import de.greenrobot.event.EventBus

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ComparableObject
import unnamed.OTString
import unnamed.SyncManager

/**
 * Fragment that implements the slide out drawer of the app.
 */
class DrawerFragment : Fragment(), IDrawerAdapterCallback, IDrawerWidthUpdatable, IFeedCallback {
	/**
	 * clazz must be a fully qualified class name, because it is resolved with Class.forName; args
	 * is passed unchanged to the launched screen.
	 */
	class OpenDrawerEvent(val clazz: String, val args: Bundle)
	class CloseDrawerEvent

    /**
     * Bound to the main looper, so any runnable posted from a listener or bus handler runs on the
     * UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Pending launch from OpenDrawerEvent; it is set to null once posted, so it runs at most once.
     */
    private var onDrawerOpenedRunnable: Runnable? = null
	/**
	 * Set as soon as an open or close is requested, before the animation ends, then set again by
	 * the listener callbacks; toggling, closeDrawer and BurgerActivityClosed all branch on it.
	 */
	private var drawerIsOpen : Boolean = false
	private val mSyncListener : SyncStatusListener = SyncStatusListener()
	private val mAdapter = DrawerAdapter(this)
    private lateinit var mDrawerAccount : Button
    private lateinit var mAccountDetails : TextView
    private lateinit var mAccountDivider : View
    private lateinit var mCloseSyncError : View
    private lateinit var mSyncErrorDetails: TextView
    private lateinit var mSyncButton : View
	private lateinit var mRecyclerView: RecyclerView
	private var mDrawerLayout: MainDrawerLayout? = null
	private lateinit var mRootView: View

	/**
	 * The adapter is refreshed before super.onCreate, with the activity filling both arguments.
	 * These listeners outlive view recreation and are removed in onDestroy.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		activity?.also {
			mAdapter.refresh(it, it)
		}
		super.onCreate(savedInstanceState)
		mSyncListener.register()
        SubscriptionMarketingFeed.registerListener(this)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		super.onCreateView(inflater, container, savedInstanceState)
		return inflater.inflate(R.layout.fragment_drawer, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)  {
		super.onViewCreated(view, savedInstanceState)
		mRootView = view.findViewById(R.id.root)
        mCloseSyncError = view.findViewById(R.id.close_sync_error)
        mSyncErrorDetails = view.findViewById(R.id.sync_error_message)
        mAccountDetails = view.findViewById(R.id.account_details)
        mAccountDivider = view.findViewById(R.id.account_divider)
        mDrawerAccount = view.findViewById(R.id.account_label_container)
        mSyncButton = view.findViewById(R.id.sync_button)
        mRecyclerView = view.findViewById(niv.quabevio.melvovio.R.id.recycler_view)

        // Signed in: hide the sign-in button and show the divider and sync button. Signed out: the
        // reverse. LoginSuccessEvent later applies the signed-in case again.
        if (MelvoVioAccountManager.getInstance().isSignedIn()) {
            mDrawerAccount.visibility = View.GONE
            mAccountDivider.visibility = View.VISIBLE
            mSyncButton.visibility = View.VISIBLE
        } else {
            mDrawerAccount.visibility = View.VISIBLE
            mAccountDivider.visibility = View.GONE
            mSyncButton.visibility = View.GONE

        }
        // initSyncError must come first: it builds the linked text and hides the banner, and
        // updateCloseSync may then show the banner asynchronously.
        initSyncError()
        updateCloseSync()
		mAccountDetails.text = getString(R.string.account_details)
		mCloseSyncError.setOnClickListener {
            hideSyncError()
		}
		mSyncErrorDetails.setOnClickListener {
            showSyncLog()
		}
        mDrawerAccount.setOnClickListener {
            if (QuabeVioApplication.getInstance().networkConnected()) {
                val extras = Bundle()
                extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTFragmentActivity.launch(activity, LoginOTContainerFragment::class.java, extras)
            } else {
                Toast.makeText(context, R.string.account_login_missing_internet, Toast.LENGTH_LONG).show()
            }
        }
        mAccountDetails.setOnClickListener {
            if (mCloseSyncError.visibility != View.VISIBLE) { // look for clicks on account email name only
                if (QuabeVioApplication.getInstance().networkConnected()) {
                    showLoginFragment()
                } else {
                    Toast.makeText(context, R.string.account_login_missing_internet, Toast.LENGTH_LONG).show()
                }
            }
        }

        mRecyclerView.layoutManager = LinearLayoutManager(context)
		mRecyclerView.adapter = mAdapter
		view.setOnClickListener { // We don't want clicks on the drawer to bubble up to the underlying layouts
		}
		// The bus registrations made here are removed in onDestroyView, when the view is
		// destroyed.
		EventBus.getDefault().register(this)
		UXEventBus.getDefault().register(this)
		ReadingModeBus.getDefault().register(this)
	}

	/**
	 * Unregisters from the same three buses as onViewCreated before the view goes away, so no
	 * handler touches destroyed views.
	 */
	override fun onDestroyView() {
		EventBus.getDefault().unregister(this)
		UXEventBus.getDefault().unregister(this)
		ReadingModeBus.getDefault().unregister(this)
		super.onDestroyView()
	}

	override fun onDestroy() {
		mSyncListener.unregister()
        SubscriptionMarketingFeed.unregisterListener(this)
        super.onDestroy()
	}

	/**
	 * Until this is called, mDrawerLayout is null and every open or close request does nothing.
	 */
	fun setDrawerLayout(drawerLayout: MainDrawerLayout) {
		mDrawerLayout = drawerLayout
		mAdapter.setDrawerLayout(drawerLayout)
		mDrawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
			override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
			override fun onDrawerOpened(drawerView: View) {
				drawerIsOpen = true
				// Pending work is posted rather than run inline, so the launch happens after this
				// callback returns.
				mAdapter.drawerOpened()
                // post the pending runnable now that the drawer is open
                onDrawerOpenedRunnable?.also { runnable ->
                    mainHandler.post(runnable)
                    onDrawerOpenedRunnable = null
                }
                DrawerEventBus.default.post(DrawerWasOpened())
			}

			override fun onDrawerClosed(drawerView: View) {
				drawerIsOpen = false
                DrawerEventBus.default.post(DrawerWasClosed())
			}

			override fun onDrawerStateChanged(newState: Int) {}
		})
	}

	/**
	 * Does nothing unless the flag says the drawer is open. It resets the view's width, clears the
	 * flag immediately, and closes the drawer 200 ms later. Handler() binds to the calling
	 * thread's looper, so the caller needs one, such as the main thread.
	 */
	fun closeDrawer() {
		if (drawerIsOpen) {
			val width: Float = DrawerLayoutUtil.calculateDrawerWidth()
			view?.also {
				it.layoutParams?.also { lp ->
					lp.width = width.toInt()
				}
			}
			view?.invalidate()
			drawerIsOpen = false

			Handler().postDelayed({ mDrawerLayout?.closeDrawer(Gravity.START) }, 200)
		}
	}

    /**
     * Keeps the adapter and this view's layout params on the same computed width.
     */
    override fun updateDrawerWidth() {
        val width = DrawerLayoutUtil.calculateDrawerWidth().toInt()
        mAdapter.setDrawerWidth(width)
        view?.also {
            it.layoutParams?.also { lp ->
                lp.width = width
            }
        }
    }

    /**
     * Reads the priority on an IO thread, then switches to Main to change views. For example,
     * priority 1 shows the banner and hides the account details; 0 or 2 hides the banner.
     */
    private fun updateCloseSync() {
        GlobalScope.launch(Dispatchers.IO) {
            val priority = SyncManager.getInstance().getMinClientPriority()
            launch(Dispatchers.Main) {
                // 1: the last sync finished with errors
                if (priority == 1) {
                    makeSyncError()
                } else {
                    hideSyncError()
                }
            }
        }

    }
    /**
     * Formats the template with the details text, finds where the details start in the result and
     * makes that range a link. For example, if details has 7 characters and starts at index 30,
     * the span covers 30 to 37, and tapping it opens the sync log. The banner starts hidden.
     */
    private fun initSyncError() {
        val template = getString(R.string.sync_error_with_details)
        val details = getString(R.string.sync_error_details)
        val displayString = OTString.formatted(template, details).toString2()
        val spanableText = SpannableString(displayString)
        val start = displayString.indexOf(details)
        val stop = start + details.length

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                showSyncLog()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val ctx = context
                // When the fragment has no context, the link falls back to a fixed color.
                val color = ctx?.resources?.getColor(R.color.olive_tree_green) ?: 0xFF00FF00.toInt()
                ds.linkColor = color
                ds.isUnderlineText = true
            }
        }
        spanableText.setSpan(clickableSpan, start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mSyncErrorDetails.text = spanableText
        mSyncErrorDetails.visibility = View.GONE
        mCloseSyncError.visibility = View.GONE
    }

    /**
     * Swaps the account details for the banner and its close control; hideSyncError reverses
     * exactly these three views.
     */
    internal fun makeSyncError() {
        mAccountDetails.visibility = View.GONE
        mSyncErrorDetails.visibility = View.VISIBLE
        mCloseSyncError.visibility = View.VISIBLE
    }

    internal fun hideSyncError() {
        mSyncErrorDetails.visibility = View.GONE
        mCloseSyncError.visibility = View.GONE
        mAccountDetails.visibility = View.VISIBLE
    }

    /**
     * Returns silently when no main activity is available. Otherwise it opens NavActivity on the
     * help navigation graph, starting at the sync info destination.
     */
    private fun showSyncLog() {
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity() ?: return
        val args = Bundle()
        args.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.help_navigation)
        args.putInt("KEY_START_DESTINATION", R.id.sync_info_dest)
        val intent = Intent(activity, NavActivity::class.java)
        intent.putExtras(args)
        activity.startActivity(intent)
    }

    /**
     * Subscriptions are loaded on IO. With none, the marketing provider's widget is used only if a
     * weakly held context still exists and shouldShowWidget, checked on IO, agrees. Then there are
     * three paths: subscription info inside AccountStatusFragment, the widget inside
     * AccountStatusFragment, or the login screen. activity is read after these suspensions, so it
     * may have changed by then.
     */
    private fun showLoginFragment() {
        val contextRef = WeakReference(this.context)
        GlobalScope.launch(Dispatchers.Main) {
            val subs = withContext((Dispatchers.IO)) {
                otLibrary.getInstance().getSubscriptions()
            }
            // The widget is considered only when there are no subscriptions. For example, Length()
            // 2 leaves wrappedFragment null and takes the subscription branch below.
            val wrappedFragment = if (subs.Length() == 0) {
                val provider = SubscriptionMarketingFeed.accountDetailsProvider
                val wrapped = provider?.createWidget()
                val ctx = contextRef.get()

                withContext(Dispatchers.IO) {
                    if (ctx != null && provider != null && provider.shouldShowWidget(ctx) && wrapped != null) {
                        wrapped
                    } else {
                        null
                    }
                }
            } else {
                null
            }


            // continue to execute on the main thread

            if (subs.Length() > 0) {
                val name = SubscriptionInfoFragment::class.java.name
                val extras = Bundle().apply {
                    this.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                    this.putString("CHILD_FRAGMENT_NAME", name)
                }
                OTFragmentActivity.launch(activity, AccountStatusFragment::class.java, extras)
            } else if (wrappedFragment != null) {
                val provider = SubscriptionMarketingFeed.accountDetailsProvider
                // The provider is looked up again here, and "none" is passed when it or its flavor
                // is absent.
                val flavor = provider?.flavor?.jsonKey ?: "none"

                val name = wrappedFragment.javaClass.name
                val extras = Bundle()
                extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                extras.putString("CHILD_FRAGMENT_NAME", name)
                extras.putString("KEY_FLAVOR", flavor)
                OTFragmentActivity.launch(activity, AccountStatusFragment::class.java, extras)
            } else {
                val extras = Bundle()
                extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTFragmentActivity.launch(activity, LoginOTContainerFragment::class.java, extras)
            }
        }
    }

	/**
	 * May be delivered off the main thread, so view changes go through runOnUiThread. A null
	 * email, or the literal "None", leaves the drawer unchanged.
	 */
	@Suppress("unused")
	fun onEvent(event: LoginManager.LoginSuccessEvent) {
        activity?.also {
            if (!isDetached) {
                it.runOnUiThread {
                    val email = MelvoVioAccountManager.getInstance().getEmail()
                    if (email != null && email.toString2() != "None") {
                        mDrawerAccount.visibility = View.GONE
                        mAccountDivider.visibility = View.VISIBLE
                        mSyncButton.visibility = View.VISIBLE
                        hideSyncError()
                    }

                }

            }
        }
	}

	@Suppress("unused")
	fun onEvent(event: UXToggleDrawerEvent) {
		if (drawerIsOpen) {
			mDrawerLayout?.closeDrawer(Gravity.START)
			drawerIsOpen = false

		} else {
			mDrawerLayout?.openDrawer(Gravity.START)
			drawerIsOpen = true
		}
	}

	@Suppress("unused")
	fun onEvent(event: OpenDrawerEvent) {
        onDrawerOpenedRunnable = Runnable {
            try {
                val c = Class.forName(event.clazz)
                OTFragmentBurgerMenu.launch(
                        ActivityManager.Instance().GetAsQuabeVioMainActivity(),
                        c,
                        event.args)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        }
        if (drawerIsOpen) {
            mainHandler.post(onDrawerOpenedRunnable!!)
            onDrawerOpenedRunnable = null
        }

        mDrawerLayout?.openDrawer(Gravity.START)
		drawerIsOpen = true
	}

	@Suppress("unused")
	fun onEvent(closeDrawerEvent: CloseDrawerEvent) {
		// Clears the flag without waiting for onDrawerClosed, which will clear it again.
		mDrawerLayout?.closeDrawer(Gravity.START)
		drawerIsOpen = false
	}

	@Suppress("unused")
	fun onEvent(event: ReadingModeEvent) {
		val typedValue = TypedValue()
        context?.theme?.also {theme ->
            theme.resolveAttribute(R.attr.otDrawerBackground, typedValue, true)
        }
		mRootView.background = ColorDrawable(typedValue.data)

        context?.theme?.also {theme ->
		theme.resolveAttribute(R.attr.otThemedText, typedValue, true) }
		mAccountDetails.setTextColor(typedValue.data)

        context?.theme?.also {theme ->
		theme.resolveAttribute(R.attr.otDrawerDivider, typedValue, true) }
		mAccountDivider.background = ColorDrawable(typedValue.data)

        context?.theme?.also {theme ->
		theme.resolveAttribute(R.attr.otStoreBuyButton, typedValue, true) }
        // For this attribute the resource id is used to load a drawable, not the color in data.
        val drawable = context?.getDrawable(typedValue.resourceId)
		mDrawerAccount.background = drawable

        context?.theme?.also {theme ->
        theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true) }
		mDrawerAccount.setTextColor(typedValue.data)

		// Rebinds the drawer rows so they pick up the new theme colors.
		mAdapter.notifyDataSetChanged()
	}

	@Suppress("unused")
	fun onEvent(burgerActivityClosed: BurgerActivityClosed) {
		// Closes only when the burger-menu stack is empty, the drawer is open and
		// OTFragmentBurgerMenu.closeDrawer is set.
		if (OTFragmentBurgerMenu.getStackSize() <= 0) {
			if (drawerIsOpen) {
				if (OTFragmentBurgerMenu.closeDrawer) {
					closeDrawer()
				}
			}
		}
	}

	/**
	 * Returns the flag, which can change before the open or close animation has finished.
	 */
	override fun isDrawerOpen(): Boolean {
		return drawerIsOpen
	}

    /**
     * An inner class, so notifications can reach the fragment's views and activity. It listens
     * only to the sync-finished and sync-started notifications.
     */
    inner class SyncStatusListener : ComparableObject() {
	fun register() {
		    otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerFinishedSync")
		    otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerStartedNewSync")
		}
		fun unregister() {
		    otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerFinishedSync")
		    otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerStartedNewSync")
		}
        override fun HandleNotification(sender: ComparableObject, notificationName: String, userInfo: ComparableObject?) {
            // Ignored when detached from an activity. The priority is read on the notifying
            // thread, and the views change on the UI thread.
            val act = activity ?: return
            val priority = SyncManager.getInstance().getMinClientPriority()
            act.runOnUiThread {
                if (notificationName == "SyncManagerFinishedSync") {
                    // 1: the last sync finished with errors
                    if (priority == 1) {
                        makeSyncError()
                    } else {
                        hideSyncError()
                    }
                } else if (notificationName == "SyncManagerStartedNewSync") {
                    // A new sync hides any earlier error until its own result arrives.
                    hideSyncError()
                }
            }

		}
	}

    /**
     * Called when the marketing feed finishes. The adapter is refreshed only while a context and
     * activity exist and the fragment is attached.
     */
    override fun onFinished(feed: SubscriptionMarketingFeed?) {
        val ctx = context ?: return
        val act = activity ?: return
        if (isDetached) return

        mAdapter.refresh(ctx, act)
    }
}
