/*
 * Sets a TypeFace from assets/fonts on a TextView. It chooses the best match for a set of style
 * words among the font files whose names contain the requested family. The constructor reads
 * family, style and type from the view's styled attributes, loads the shared list of .ttf asset
 * names once, and then calls setFamilyAndStyle. Nothing changes unless both family and style are
 * given, the family is a key in mFamilyMap, and a matching file exists.
 */
package quabevio.melvovio.UXControl.util

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.font.FontCache

import java.io.IOException
import java.util.Locale

class FontDelegate(
    textView: TextView,
    attrs: AttributeSet?
) {
    private var mTypeface: Typeface? = null
    /**
     * Stays 5 unless the styled attributes hold an int at index 2.
     */
    private var mType: Int = 5
    /**
     * setFamilyAndStyle only checks whether the lowercased family is a key here.
     */
    private var mFamilyMap: Map<String, String> =
        object : HashMap<String, String>() {
            init {
                put("sourcesanspro", "SourceSansPro")
            }
        }

    init {
        var fontFamily: String? = null
        var fontStyle: String? = null
        // If reading the attributes throws, the stack trace is printed and construction continues
        // with whatever was read.
        try {
            val a =
                textView.context.obtainStyledAttributes(attrs, R.styleable.NewUx)
            fontFamily = if (a.hasValue(0)) {
                a.getString(0)
            } else {
                null
            }
            if (a.hasValue(1)) {
                fontStyle = a.getString(1)
            }
            if (a.hasValue(2)) {
                mType = a.getInt(2, 5)
            }

            a.recycle()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Must run before setFamilyAndStyle, because fontsForFamily dereferences this list with
        // !!.
        if (mFontsAvailable == null) mFontsAvailable = readFontFileNames(textView.context)

        setFamilyAndStyle(textView, fontFamily, fontStyle)
    }

    fun setFamilyAndStyle(textView: TextView, fontFamily: String?, fontStyle: String?) {
        // if we don't have a family name *and* a font style name, abort
        if (fontFamily == null || fontStyle == null) return

        // make sure this font family exists in the map
        if (mFamilyMap.containsKey(fontFamily.lowercase(Locale.getDefault()))) {
            val best = findBestMatch(fontFamily, fontStyle)
            if (best != null) {
                mTypeface = FontCache.getTypeface(textView.context.assets, "fonts/$best")
                textView.typeface = mTypeface
            }
        }
    }

    /**
     * Returns null when no file matches the family: findMaxIndex returns 0 for the empty array,
     * the lookup throws, and the catch swallows it.
     */
    private fun findBestMatch(family: String, style: String): String? {
        var bestMatch: String? = null
        try {
            val styles = parse(style)
            val fontsForFamily = fontsForFamily(family)
            val scale = IntArray(fontsForFamily.size)

            // score each font by the positions of the style words in its file name
            for (i in fontsForFamily.indices) {
                for (s in styles) {
                    val fontString = fontsForFamily[i].lowercase(Locale.getDefault())
                    val testString = s.lowercase(Locale.getDefault())
                    if (fontString.contains(testString)) {
                        val index = fontString.indexOf(testString)
                        scale[i] += index
                    }
                }
            }
            bestMatch = fontsForFamily[findMaxIndex(scale)]
        } catch (e: Throwable) {
            // silently fail
        }
        return bestMatch
    }

    /**
     * Ties and all-zero scores keep the earlier index, so the first font wins when nothing scores
     * above 0. A style word found at position 0 adds nothing to the score.
     */
    private fun findMaxIndex(scale: IntArray): Int {
        var index = 0
        var matchValue = 0
        for (i in scale.indices) {
            if (scale[i] > matchValue) {
                matchValue = scale[i]
                index = i
            }
        }
        return index
    }

    //style example: "regular|regular italic"
    private fun parse(styleName: String): Array<String> {
        // Trailing empty pieces are dropped, so "bold|" gives a single word.
        val styles = styleName.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        return styles
    }

    /**
     * Uses a case-insensitive substring test, so any file name that contains the family name
     * counts.
     */
    private fun fontsForFamily(family: String): Array<String> {
        val output = ArrayList<String>()
        for (fontName in mFontsAvailable!!) {
            if (fontName.lowercase(Locale.getDefault())
                    .lowercase(Locale.getDefault()).contains(family.lowercase(Locale.getDefault()))
            ) {
                output.add(fontName)
            }
        }
        return output.toTypedArray()
    }

    private fun readFontFileNames(context: Context): Array<String> {
        val assetFileNames = ArrayList<String>()
        try {
            // On an IOException the list stays empty or partial.
            val assets = context.assets.list("fonts")
            if (assets != null && assets.isNotEmpty()) {
                for (asset in assets) {
                    if (asset.contains(".ttf")) {
                        assetFileNames.add(asset)
                    }
                }
            }
        } catch (e: IOException) {
        }
        return assetFileNames.toTypedArray()
    }

    val type: Int
        get() = mType

    companion object {
        // font file names under assets/fonts, shared by all instances
        private var mFontsAvailable: Array<String>? = null
    }
}
