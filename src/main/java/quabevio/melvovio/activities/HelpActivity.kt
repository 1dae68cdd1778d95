/*
 * Collects three free-text help answers and hands them to SupportEmailUtil, which builds an email
 * intent. The user then picks a sending app from a chooser. onCreate binds the views and reads the
 * launch extras, and handleToolbar styles the shared toolbar. The send button runs promptEmail on
 * the main thread, which shows a loading dialog while the message is built.
 */
package quabevio.melvovio.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.SupportEmailUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HelpActivity : Activity() {

    private lateinit var edit1: EditText
    private lateinit var edit2: EditText
    private lateinit var edit3: EditText
    private lateinit var mToolbar: View
    private lateinit var mSendButton: View
    /**
     * Passed straight through to SupportEmailUtil.startBuildMessageTask; it comes from the
     * CAN_FETCH_CORE_DATA extra.
     */
    private var mCanFetchCoreData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this))
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_help)
        edit1 = findViewById(R.id.help_input_1)
        edit2 = findViewById(R.id.help_input_2)
        edit3 = findViewById(R.id.help_input_3)
        mToolbar = findViewById(R.id.toolbar)
        mSendButton = findViewById(R.id.send_button)

        // The launching intent must carry extras, or the !! throws. If the key is absent, the
        // value defaults to true.
        mCanFetchCoreData = intent.extras!!.getBoolean(CAN_FETCH_CORE_DATA, true)

        mSendButton.setOnClickListener {
            // The coroutine runs on Dispatchers.Main because promptEmail touches dialogs and views
            // and starts an activity.
            GlobalScope.launch(Dispatchers.Main) {
                promptEmail()
            }
        }

        handleToolbar()
        val view = this.findViewById<View>(R.id.secondary_divider)
        view.visibility = View.GONE
    }

    private fun handleToolbar() {
        val backButton = mToolbar.findViewById<FrameLayout>(R.id.back)
        backButton.setOnClickListener { finish() }
        val menuIcon = this.findViewById<FrameLayout>(R.id.menu_icon)
        menuIcon.visibility = View.GONE
        // Uses the CUSTOM_TITLE extra if present, otherwise the request_help string. Like
        // onCreate, this requires non-null extras.
        val customTitle = intent.extras!!.getString(CUSTOM_TITLE, this.getString(R.string.request_help))
        val titleTextView = this.findViewById<BaseTextView>(R.id.note_title)
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleTextView.setFamilyAndStyle("SourceSansPro", "regular")
        titleTextView.text = customTitle

        val value = TypedValue()
        // Passing true resolves attribute references, so value.data holds the final colour used
        // for the toolbar background.
        theme.resolveAttribute(R.attr.otMainBackground, value, true)
        mToolbar.setBackgroundColor(value.data)

        ActivityManager.normalizeNavigationButtonColor(this)
    }

    companion object {
        private val TAG = HelpActivity::class.java.simpleName
        const val CAN_FETCH_CORE_DATA = "CAN_FETCH_CORE_DATA"
        const val CUSTOM_TITLE = "CUSTOM_TITLE"
    }

    suspend fun promptEmail() {
        val loadingDialog = SupportEmailUtil.createLoadingDialog(this)
        loadingDialog.show()
        // The answers are collected in field order 1, 2, 3. Empty fields are passed as empty
        // strings.
        val userInputs: Array<String> = arrayOf(edit1.text.toString(), edit2.text.toString(), edit3.text.toString())
        val intent: Intent? = SupportEmailUtil.startBuildMessageTask(this, userInputs, mCanFetchCoreData)
        loadingDialog.cancel()
        val chooserIntent = Intent.createChooser(intent, "Request Help\u2026")
        // The activity finishes only when some app can handle the chooser. If none can, the screen
        // stays open with its inputs intact.
        if (chooserIntent?.resolveActivity(packageManager) != null) {
            startActivity(chooserIntent)
            finish()
        }
    }
}
