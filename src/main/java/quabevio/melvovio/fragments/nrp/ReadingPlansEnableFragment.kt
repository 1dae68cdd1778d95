/*
 * Shows a screen that sends the user to the system notification settings for this app, then
 * leaves. onCreate reads the template id, plan id and image URL from the fragment arguments.
 * onCreateView builds the view: it loads a blurred background after the first layout, picks the
 * button colour from the reading mode, wires the open and back controls, and hides the host
 * activity's toolbar. Event bus registration follows the resume/pause cycle.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.nrp.callbacks.RemindersDataCallback
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.ReadingModeUtils

import unnamed.ReadingPlan as ReadingPlanRecord

class ReadingPlansEnableFragment : Fragment() {

    private var mTemplateID: Long = 0
    private var mPlanID: Long = 0
    lateinit var mBackground: ImageView
    private lateinit var mBack: View
    private var mOpenButton: Button? = null
    private var data: RemindersDataCallback? = null
    private var mCustomBack: FrameLayout? = null
    var mImageUrl: String?=null
    private var bundle: Bundle? = null
    private var mPlan: ReadingPlanRecord? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bundle = arguments
        // The arguments bundle must be present, or the `!!` throws. A missing TEMPLATE_ID reads as
        // 0.
        mTemplateID = bundle!!.getLong("TEMPLATE_ID")
        // A missing PLAN_ID gives -1, and that value is still passed to getPlanById on the next
        // line.
        mPlanID = bundle!!.getLong("PLAN_ID", -1)
        mImageUrl = bundle!!.getString("IMAGE_URL",null)
        mPlan = ReadingPlanRecord.getPlanById(mPlanID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Built again on every view creation, from the current context and the same arguments
        // bundle.
        data = RemindersDataCallback(context, bundle)

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.nux_reading_plan_enable, container, false)
        mBackground = view.findViewById<ImageView>(niv.quabevio.melvovio.R.id.background_image)
        mBack = view.findViewById(R.id.toolbar_back)
        // The blur is deferred until the view has been laid out once.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener removes itself on its first call, so each created view requests the
                // blurred image only once.
                view.removeOnLayoutChangeListener(this)
                val ctx = context
                // Skips the load when the fragment is no longer attached (no context) or no
                // IMAGE_URL was given.
                if(ctx==null||mImageUrl==null)return
                // The bitmap arrives through the callback and is set on mBackground, which was
                // assigned above.
                ReadingPlanBlurCache.getBlurredImageAsync(ctx,mImageUrl!!, object : ImageListener {
                    override fun onLoadFinished(blurredBitmap: Bitmap?) {
                        mBackground.setImageBitmap(blurredBitmap)
                    }
                })
            }
        })

        mOpenButton = view.findViewById<Button>(R.id.open)
        // Reading mode 0 selects the first button colour, and any other mode selects the second.
        if (ReadingModeUtils.getInstance().getReadingMode(context) == 0) {
            mOpenButton!!.setBackgroundColor(-0x8855c4)
        } else {
            mOpenButton!!.setBackgroundColor(-0x834d93)
        }
        mOpenButton!!.setOnClickListener{
            val intent = Intent()
            val activity = activity
            // On API 26 and above, the notification settings screen takes the package name in the
            // APP_PACKAGE extra.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", activity!!.packageName)
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", activity!!.packageName)
                intent.putExtra("app_uid", activity!!.applicationInfo.uid)
            }  else {
                // Below API 21 there is no notification screen to target, so the app details page
                // is opened. Its data URI is "package:" followed by the package name.
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + activity!!.packageName)
            }

            activity!!.startActivity(intent)
            // The fragment pops itself once settings are launched, so returning to the app lands
            // on the previous destination.
            findNavController().popBackStack()
        }

        mBack.setOnClickListener {
            findNavController().popBackStack()
        }
        mCustomBack = view.findViewById(R.id.toolbar_back)
        mCustomBack?.setOnClickListener {
            findNavController().popBackStack()
        }

        val reminderTitle = view.findViewById<View>(R.id.note_title) as BaseTextView
        reminderTitle.text = getString(R.string.dr_reminders)

        val currentActivity = activity
        // The 16sp size and SourceSansPro font are applied only when the host is an
        // OTFragmentActivity.
        if (currentActivity is OTFragmentActivity) {

            reminderTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            reminderTitle.setFamilyAndStyle("SourceSansPro", "regular")
        }

        // Hides the host's chrome according to its type. A popup host is also forced to the dark
        // theme and loses its container padding.
        if (activity is OTFragmentActivity) {
            (activity as OTFragmentActivity).hideToolbar()
            (activity as OTFragmentActivity).hideToolbarShadow()

        }else if (activity is OTFragmentPopup) {
            (activity as OTFragmentPopup).hideToolbarShadow()
            (activity as OTFragmentPopup).hideToolbar()
            (activity as OTFragmentPopup).forceDarkTheme()
            (activity as OTFragmentPopup).removeContainerPadding()
        }

        // The empty listener consumes clicks on the root view.
        view.setOnClickListener {
            // prevent touches from reaching views underneath
        }

        return view
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with the registration in onResume. Events therefore reach this
        // fragment only while it is resumed.
        EventBusRP.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBusRP.getDefault().register(this)
    }
}
