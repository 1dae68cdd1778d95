/*
 * Colours custom markup tags for Html.fromHtml, which hands tags it does not handle itself to this
 * handler. The theme colours are resolved once, in the constructor. handleTag pushes the output
 * length when a tag opens and pops it when the tag closes. The text between those two points then
 * gets a colour span, and a bold span as well for mark. Because the offsets sit on a stack, nested
 * tags pair with their own start offsets.
 */
package quabevio.melvovio.relatedcontent.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue

import quabevio.melvovio.R

import java.util.Locale
import java.util.Stack

import org.xml.sax.XMLReader

class FragmentTagHandler : Html.TagHandler {

	/**
	 * Last in, first out, so in <red>a<vnum>1</vnum></red> the closing vnum pops its own offset
	 * before red pops the outer one.
	 */
	private val _offsetStack = Stack<Int>()
	/**
	 * Filled in the constructor; data is used directly as the span's colour int.
	 */
	private val _vnumColor = TypedValue()
	private val _footnoteColor = TypedValue()
	private val _jesusColor = TypedValue()
	private val _linkColor = TypedValue()

	constructor(context: Context) {
		// If a theme lacks one of these attributes, its data stays 0 and that tag's text is drawn
		// fully transparent.
		context.theme.resolveAttribute(R.attr.OT_DATA_otColorValues_verseNumberColor, _vnumColor, true)
		context.theme.resolveAttribute(R.attr.OT_DATA_otColorValues_footnoteRenderColor, _footnoteColor, true)
		context.theme.resolveAttribute(R.attr.OT_DATA_otColorValues_wordsOfJesus, _jesusColor, true)
		context.theme.resolveAttribute(R.attr.OT_DATA_otColorValues_hyperlinkUnderline, _linkColor, true)
	}

	override fun handleTag(opening: Boolean, tag: String, editable: Editable, xmlReader: XMLReader) {
		// IMG is skipped on both opening and closing, so it neither pushes nor pops and the stack
		// stays balanced.
		if (tag.equals("IMG", ignoreCase = true)) {
			return
		}
		if (opening) {
			// Example: if 10 characters have been emitted when <vnum> opens, 10 is pushed.
			_offsetStack.push(editable.length)
			return
		}

		// Continuing the example, emitting "12" gives length 12, so the span covers [10, 12); a
		// closing tag with no opening offset makes pop throw EmptyStackException.
		var start = _offsetStack.pop()
		var length = editable.length
		// Lowercasing matches tag names case-insensitively; tags not listed still pop their offset
		// but get no span.
		when (tag.lowercase(Locale.getDefault())) {
			"vnum" -> editable.setSpan(ForegroundColorSpan(_vnumColor.data), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			"footnote" -> editable.setSpan(ForegroundColorSpan(_footnoteColor.data), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			"red" -> editable.setSpan(ForegroundColorSpan(_jesusColor.data), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			"link" -> editable.setSpan(ForegroundColorSpan(_linkColor.data), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			"mark" -> {
				// Mark gets two spans over the same range, link colour plus bold;
				// EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside them.
				editable.setSpan(ForegroundColorSpan(_linkColor.data), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
				editable.setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
		}
	}
}
