/*
 * Shows a read-only sample of a product in a WebView, using the product id, sample URL and title
 * passed in its arguments. onViewCreated binds the views, hides the WebView behind a progress bar
 * and calls loadPreview. loadPreview either asks PreviewUtil to fetch the sample, with this
 * fragment as the PreviewLoaded callback, or fails at once. onLoaded reads the returned HTML file
 * on an IO coroutine and loads it on the main thread. When the page finishes, the script from
 * createThemedJavascript runs, and only its completion reveals the page; a failure shows the error
 * group instead.
 */
package quabevio.melvovio.store.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.store.util.PreviewLoaded
import quabevio.melvovio.store.util.PreviewUtil
import quabevio.melvovio.util.ReadingModeUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.SettingsManager

/**
 * Argument keys the caller uses to fill this fragment's Bundle; onViewCreated reads all three.
 */
const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"
const val KEY_SAMPLE_URL = "KEY_SAMPLE_URL"
const val KEY_TITLE = "KEY_TITLE"
/**
 * Marks a missing product id; loadPreview refuses to load when the id equals it.
 */
private const val NO_ID = -1L

class PreviewFragment : OTFragment(), PreviewLoaded{

    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var errorGroup : Group

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ebook_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val backArrow = view.findViewById<View>(R.id.back_arrow)
        val previewLabel = view.findViewById<TextView>(R.id.preview_label)
        val title = view.findViewById<TextView>(R.id.title)
        webView = view.findViewById(R.id.web_view)
        progressBar = view.findViewById(R.id.progress_bar)
        errorGroup = view.findViewById(R.id.error_group)
        val unknown = getString(R.string.unknown)
        // A missing Bundle or key falls back to NO_ID, the unknown-title string and an empty URL,
        // which loadPreview turns into the error state.
        val productId = arguments?.getLong(KEY_PRODUCT_ID, NO_ID)?:NO_ID
        val titleString = arguments?.getString(KEY_TITLE, unknown)?:unknown
        val sampleUrl = arguments?.getString(KEY_SAMPLE_URL, "")?:""

        previewLabel.text = "${getString(R.string.preview_title)}: "
        title.text = titleString

        backArrow.setOnClickListener {
            onBackPressed()
        }

        // The host toolbar is hidden only when the activity is an OTFragmentActivity; this layout
        // has its own back arrow and title.
        if (inActivity() && activity is OTFragmentActivity) {
            val mainActivity = activity as OTFragmentActivity
            mainActivity.hideToolbar()
            mainActivity.hideToolbarShadow()
        }

        webView.apply {
            // JavaScript must stay enabled because the theme script is injected through
            // evaluateJavascript.
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    val javascript = createThemedJavascript()

                    // The WebView becomes visible and the spinner goes away only in the script's
                    // completion callback, so the page is never shown before the theme script has
                    // run.
                    webView.evaluateJavascript(javascript) {
                        webView.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                    }
                }
            }
            // Hidden until onPageFinished has themed the page.
            visibility = View.INVISIBLE
        }

        loadPreview(productId, sampleUrl)

    }

    override fun onBackPressed() {
        getContainer().pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? = null

    override fun reset() {}

    /**
     * Builds one JavaScript snippet that themes the loaded sample to match the reader's settings:
     * a night-mode flag, the background color, a link to the engine stylesheet and a style element
     * holding the user's CSS. It then removes the href from every anchor.
     */
    fun createThemedJavascript() : String{

        val themeEngineStyle = SettingsManager.getInstance().createStylesheet(1)

        val ce = themeEngineStyle.ToOTString()
        val jne = ce.ToJsonValue()
        // Real newline and tab characters and their escaped two-character forms are removed from
        // the serialized stylesheet, so the value spliced into styleTag.innerHTML stays on one
        // line.
        var cssSelection = jne.toJsonString()
        cssSelection = cssSelection.replace("\n","");
        cssSelection = cssSelection.replace("\\n","");
        cssSelection = cssSelection.replace("\t","");
        cssSelection = cssSelection.replace("\\t","");

        return StringBuilder().apply {
            // Any reading mode other than 0 marks the body with the night theme name.
            if(ReadingModeUtils.getInstance().getReadingMode(context) != 0) {
                append("document.body.setAttribute('data-theme-name', 'night');\n")
            }
            val typedValue = TypedValue();
            context?.theme?.resolveAttribute(R.attr.OT_DATA_otColorValues_mainBackColor, typedValue, true);

            // The resolved color is packed as ARGB in one int; for 0xFF336699 the shifts give red
            // 51, green 102 and blue 153, and alpha is dropped.
            val red = (typedValue.data shr 16) and 0xFF;
            val green = (typedValue.data shr 8) and 0xFF;
            val blue = typedValue.data and 0xFF;

            append("document.documentElement.style.setProperty('background-color', 'rgb(${red}, ${green}, ${blue})');\n")

            // The root element carries the theme color while the body is made transparent, so the
            // color shows across the whole page.
            append("document.body.style.setProperty('background-color', 'transparent');\n")
            append("document.body.style.setProperty('margin', '0px');\n")
            append("document.body.setAttribute('data-orientation', 'vertical');\n")
            append("var cssTag = document.createElement('link');\n")
            append("cssTag.setAttribute('type', 'text/css');\n")
            append("cssTag.setAttribute('href', '../style/engine.css');\n")
            append("cssTag.setAttribute('rel', 'stylesheet');\n\n")
            append("var styleTag = document.createElement('style');\n")
            append("styleTag.setAttribute('data-styleid', 'user_settings');\n")
            // cssSelection is inserted without added quotes, so it must already be a JavaScript
            // string expression.
            append("styleTag.innerHTML = ${cssSelection};\n\n")
            append("var existingStyle = document.head.querySelector('[data-styleid=\"book_style\"]');\n")
            // When the book's own style element exists, both new elements go before it, giving the
            // order link, user style, book style; otherwise both are appended at the end of the
            // head.
            append("if (existingStyle) { document.head.insertBefore(styleTag, existingStyle); document.head.insertBefore(cssTag, styleTag); }\n")
            append("else { document.head.appendChild(cssTag); document.head.appendChild(styleTag); }\n\n")
            /* Disable links so that the user can't click them */
            append("var elements = document.getElementsByTagName('a');\n")
            append("for (var i=0; i<elements.length; i++) {\n")
            append("var element = elements[i];\n")
            append("element.removeAttribute('href');\n")
            append("}\n\n")
        }.toString()
    }

    /**
     * Reads the whole file as text with the platform default charset and adds a newline after
     * every line. Any exception is printed and whatever was read so far is returned, so an
     * unreadable or empty file gives an empty or partial string.
     */
    internal fun readTextFromFile(file: File): String {

        val text = StringBuilder()
        var fis: FileInputStream? = null
        var isr: InputStreamReader? = null
        var br: BufferedReader? = null
        try {
            fis = FileInputStream(file.path)
            isr = InputStreamReader(fis)
            br = BufferedReader(isr)
            var line = br.readLine()

            // readLine drops line terminators, so a newline is appended after each line.
            while (line != null) {
                text.append(line)
                text.append('\n')
                line = br.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            fis?.close()
            isr?.close()
            br?.close()
        }

        return text.toString()
    }

    /**
     * The spinner is shown and the error hidden before every attempt. Without a context, a
     * non-blank sample URL and a real product id, onLoadFailed runs at once and PreviewUtil is not
     * called.
     */
    private fun loadPreview(productId: Long, sampleUrl: String) {
        progressBar.visibility = View.VISIBLE
        errorGroup.visibility = View.GONE

        if(context != null && sampleUrl.isNotBlank() && productId != NO_ID) {
            PreviewUtil.loadPreview(productId, sampleUrl, this)
        }
        else{
            onLoadFailed()
        }
    }

    /**
     * The base URL is the file path with its last 11 characters cut off: a 40-character path keeps
     * its first 29. Relative references in the page resolve against that prefix.
     */
    override fun onLoaded(htmlFile: File) {
        val path = htmlFile.path.substring(0, htmlFile.path.length - 11)
        // The file is read on the IO dispatcher and the text is handed to the main dispatcher,
        // because the WebView may only be used from the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val htmlText = readTextFromFile(htmlFile)
            launch(Dispatchers.Main) {
                // An empty read, whether from an empty file or a failed read, is treated as a load
                // failure.
                if (htmlText.isNotEmpty()) {
                    webView.loadDataWithBaseURL("file://$path", htmlText, "text/html", "utf-8", null)
                }
                else{
                    onLoadFailed()
                }
            }
        }
    }

    /**
     * Ends loading both for the early checks in loadPreview and for failures reported through
     * PreviewLoaded.
     */
    override fun onLoadFailed() {
        progressBar.visibility = View.GONE
        errorGroup.visibility = View.VISIBLE
    }

}
