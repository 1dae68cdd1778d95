/*
 * Builds JavaScript call strings for a web text view. Each method assembles a dotted function name
 * and an argument text, then buildCall wraps them as "name(args);". Arguments are JSON-encoded,
 * ids are quoted as strings, and raw HTML is escaped by hand. Nothing here runs the script; the
 * caller must. Highlight styling goes through cssReadyCall, which other builders reuse.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otReader.webTextView.otWebTextView;

public final class WebTextViewScripts extends ComparableObject {
	/**
	 * Example: method "webTextView.clearSelection" with args "" gives
	 * "webTextView.clearSelection();".
	 */
	public static OTString buildCall(String method, String args) {
		return OTString.format("%1$s(%2$s);", method, args);
	}

	public static OTString resetPageCall() {
		String callee = OTString.joinStrings(".", new String[] { "webTextView", "resetPage" });
		return buildCall(callee, "");
	}

	public static OTString setTextViewCall(otWebTextView tv) {
		String data = tv.ToJsonValue().toJsonString();
		return buildCall(OTString.joinStrings(".", new String[] { "BiblePlus", "TextView", "setCoreTextView" }), data);
	}

	/**
	 * Converts the plain CSS string and defers to cssReadyCall.
	 */
	public static OTString buildCallWithScript(String cssString, OTString cssSelector, boolean ready) {
		return cssReadyCall(OTString.fromString(cssString), cssSelector, ready);
	}

	/**
	 * The arguments are the JSON-encoded CSS, the JSON-encoded selector and a bare true or false,
	 * as in BiblePlus.Core.cssReady(".hl-7 {...}", "hl-style-7", false);.
	 */
	public static OTString cssReadyCall(OTString css, OTString cssSelector, boolean ready) {
		MutableString args = new MutableString(css.ToJsonValue().toJsonString());
		args.appendFormat(", %1$s, %2$s", new Object[] { cssSelector.ToJsonValue().toJsonString(), ready ? "true" : "false" });
		return buildCall(OTString.joinStrings(".", new String[] { "BiblePlus", "Core", "cssReady" }), args.buffer.toString());
	}

	public static OTString addDailyReadingButton(DailyReadingButton button) {
		String callName = OTString.joinStrings(".", new String[] { "BiblePlus", "DailyReading", "addDailyReadingButton" });
		// The page's document object is passed first, then the button's map as JSON.
		OTString args = OTString.format("document, %1$s", new Object[] { button.toMap().toJsonString() });
		return buildCall(callName, args.value);
	}

	public static OTString removeDailyReadingButtons() {
		String callName = OTString.joinStrings(".", new String[] { "BiblePlus", "DailyReading", "removeDailyReadingButtons" });
		return buildCall(callName, null);
	}

	public static OTString addHighlight(Annotation hl) {
		String callName = OTString.joinStrings(".",
			new String[] { "BiblePlus", "Annotations", "Highlights", "addHighlights" });
		// A single highlight is wrapped in a one-element JSON array, so the same addHighlights
		// script function serves both builders.
		OTString args = OTString.format("document, [%1$s]",
			new Object[] { hl.ToJsonValue().toJsonString() });
		return buildCall(callName, args.value);
	}

	public static OTString addHighlights(PcList<Annotation> highlights) {
		String callName = OTString.joinStrings(".",
			new String[] { "BiblePlus", "Annotations", "Highlights", "addHighlights" });
		OTString args = OTString.format("document, %1$s",
			new Object[] { highlights.ToJsonValue().toJsonString() });
		return buildCall(callName, args.value);
	}

	public static OTString removeHighlight(long hlId) {
		String callName = OTString.joinStrings(".",
			new String[] { "BiblePlus", "Annotations", "Highlights", "removeHighlight" });
		// The id is sent quoted, as a JavaScript string, e.g. "42".
		String args = String.format("\"%1$d\"", new Object[] { Long.valueOf(hlId) });
		return buildCall(callName, args);
	}

	/**
	 * The style is named hl-style-<id> and targets class .hl-<id>; when not visible, empty CSS is
	 * sent under the same style name.
	 */
	public static OTString applyHighlightStyle(Pen hl, boolean visible) {
		OTString styleName = OTString.format("hl-style-%1$d", new Object[] { hl.GetObjectId() });
		if (!visible)
			return cssReadyCall(OTString.fromString(""), styleName, false);
		MutableString css = new MutableString();
		OTString classSelector = OTString.format(".hl-%1$d", new Object[] { hl.GetObjectId() });
		// The color text is the red, green and blue columns as r,g,b, e.g. 255,200,0, and is
		// reused inside each rgba().
		OTString color = OTString.format("%1$d,%2$d,%3$d", new Object[] { hl
					.getInt64AtColumnNamed("red"), hl.getInt64AtColumnNamed("green"), hl.getInt64AtColumnNamed("blue")

			});
		// Highlight type 1 draws shadows and takes precedence: the underline gradient is added
		// only when shadows are off.
		boolean drawShadows = (hl.getHighlightType() == 1L);
		boolean drawUnderline = hl.isUnderline();
		if (drawShadows)
			css.appendFormat("%1$s { text-shadow: .25em 0px 7px rgba(%2$s, .4), -.15em 0px 7px rgba(%2$s, .4)}", new Object[] { classSelector
						.value, color.value });
		if (drawShadows) {
			// With intensity 50, intensityAlpha is 50 * 0.01 * 0.14 = 0.07, and the background
			// alpha is 0.17.
			double intensityAlpha = hl.getInt64AtColumnNamed("intensity") * 0.01D * 0.14D;
			double bodyAlpha = 0.1D + intensityAlpha;
			OTString.format("rgba(%1$s, %3$f) 0%%, rgba(%1$s, %2$f) 100%%", new Object[] { color

						.value, Double.valueOf(bodyAlpha), Double.valueOf(intensityAlpha + 0.3D) });
			css.appendFormat("%1$s {             background-color: rgba(%2$s, %3$f);        }", new Object[] {
						classSelector.value, color.value, Double.valueOf(bodyAlpha)
				});
		} else if (drawUnderline) {
			// With intensity 50 the underline alpha is 50 * 0.01 * 0.8 + 0.2 = 0.6; intensity 100
			// gives 1.0.
			double alpha = hl.getInt64AtColumnNamed("intensity") * 0.01D * 0.8D + 0.2D;
			OTString body = OTString.format("rgba(%1$s,%2$f)", new Object[] { color.value, Double.valueOf(alpha) });
			// Both stops use one color, so each gradient is a solid band whose height comes from
			// background-size below.
			OTString topStop = OTString.format("%1$s 100%%, %1$s 100%%", new Object[] { body.value });
			OTString bottomStop = OTString.format("color-stop(0, %1$s), color-stop(1, %1$s)", new Object[] { body
						.value });
			css.appendFormat("%1$s {             background-image: -ms-linear-gradient(top,                        %2$s); /* IE10 Consumer Preview */             background-image: -moz-linear-gradient(top,                       %2$s); /* Mozilla Firefox */             background-image: -o-linear-gradient(top,                         %2$s); /* Opera */             background-image: -webkit-gradient(linear, left top, left bottom, %3$s); /* Webkit (Safari/Chrome 10) */             background-image: -webkit-linear-gradient(top,                    %2$s); /* Webkit (Chrome 11+) */             background-image: linear-gradient(to bottom,                      %2$s); /* W3C Markup, IE10 Release Preview */         }", new Object[] {
						classSelector.value, topStop.value, bottomStop.value
				});
		}
		OTString backgroundSize = OTString.fromString("50% 100%");
		// Underlines use full width with the pen thickness in pixels as height, e.g. "100% 3px";
		// otherwise the size is "50% 100%". Shadowed highlights sit at the top, others at 96%.
		if (drawUnderline)
			backgroundSize = OTString.format("100%% %1$dpx", new Object[] { Long.valueOf(hl.getPenThickness()) });
		String backgroundPosition = drawShadows ? "top" : "96%";
		css.appendFormat("%1$s {         background-repeat: repeat-x;         background-size: %2$s;         background-position: center %3$s;     }", new Object[] {
					classSelector.value, backgroundSize.value, backgroundPosition
			});
		return cssReadyCall(css.ToOTString(), styleName, false);
	}

	/**
	 * A null note yields an empty object. Otherwise the note's own JSON gains an html field
	 * holding an a element with class note and data-noteid and data-icon attributes.
	 */
	public static JsonObjectValue buildNoteElement(Annotation note) {
		JsonObjectValue response;
		if (note != null) {
			response = ComparableObject.asType(note.ToJsonValue(), JsonObjectValue.class);
			otXmlElement element = new otXmlElement("a", null);
			element.SetAttr("class", "note");
			element.SetAttr("data-noteid", String.format("%1$d", new Object[] { Long.valueOf(note.GetObjectId()) }));
			element.SetAttr("data-icon", note.getIcon().value);
			response.putString("html", otXmlElement.OuterXml(element));
		} else {
			response = new JsonObjectValue();
		}
		return response;
	}

	public static OTString addNotes(PcList<Annotation> notes) {
		String callName = OTString.joinStrings(".", new String[] { "BiblePlus", "Annotations", "addNotes" });
		OTString args = OTString.format("document, %1$s", new Object[] { notesToList(notes)

					.array.toString() });
		return buildCall(callName, args.value);
	}

	public static JsonArrayValue notesToList(PcList<Annotation> notes) {
		JsonArrayValue response = new JsonArrayValue();
		// Null entries become empty objects rather than being skipped, so the array keeps the
		// list's length and order.
		for (int i = 0; i < notes.size(); i++) {
			Annotation note = notes.getAt(i);
			response.add((JsonValue)buildNoteElement(note));
		}
		return response;
	}

	public static OTString updateNoteIcon(Annotation note) {
		// Throws on a null note before building anything.
		if (note == null)
			throw new otArgumentNullException("note");
		String callName = OTString.joinStrings(".", new String[] { "webTextView", "updateNoteIcon" });
		String icon = note.getIcon().value;
		OTString args = OTString.format("\"%1$d\", \"%2$s\"", new Object[] { Long.valueOf(note.GetObjectId()), icon });
		return buildCall(callName, args.value);
	}

	public static OTString removeNote(long noteId) {
		String callName = OTString.joinStrings(".",
			new String[] { "BiblePlus", "Annotations", "removeNote" });
		OTString args = OTString.format("\"%1$d\"", new Object[] { Long.valueOf(noteId) });
		return buildCall(callName, args.value);
	}

	public static OTString clearSelection() {
		String callName = OTString.joinStrings(".", new String[] { "webTextView", "clearSelection" });
		return buildCall(callName, "");
	}

	public static OTString addContent(String html, long pageOffsetY, long featureFlags, JsonObjectValue userData) {
		String callName = OTString.joinStrings(".", new String[] { "webTextView", "addContent" });
		MutableString code = new MutableString(html);
		// Backslashes are doubled first; if this step ran later, it would double the backslashes
		// just added for quotes and line breaks.
		code.replaceRegex("\\", "\\\\", false);
		code.replaceRegex("\"", "\\\"", false);
		code.replaceRegex("\n", "\\n", false);
		code.replaceRegex("\r", "\\r", false);
		// The HTML goes inside a double-quoted JavaScript literal, where a line break cannot stand
		// as it is, and a null userData is sent as {}.
		OTString args = OTString.format("%1$d, %2$d, \"%3$s\", %4$s", new Object[] { Long.valueOf(pageOffsetY),
					Long.valueOf(featureFlags),
					code.buffer.toString(),
					(userData != null) ? userData.json.toString() : "{}"

				});
		return buildCall(callName, args.value);
	}

	/**
	 * Both numbers are passed as plain integers, e.g. webTextView.setVerticalOffset(120, 300);.
	 */
	public static OTString setVerticalOffset(int offsetY, int duration) {
		String callName = OTString.joinStrings(".", new String[] { "webTextView", "setVerticalOffset" });
		String args = String.format("%1$d, %2$d", new Object[] { Integer.valueOf(offsetY), Integer.valueOf(duration)

				});
		return buildCall(callName, args);
	}
}
