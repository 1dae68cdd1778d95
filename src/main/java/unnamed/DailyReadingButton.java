/*
 * Builds one reading-day widget from the assignment at dayIndex in a plan day. The constructor
 * takes start and end verses, or else an anchor fragment, from that assignment. It also looks up
 * the next assignment and registers for the "DAILY_READING_BUTTON_PRESSED" notification. toMap
 * renders a div of buttons as HTML together with a location object. HandleNotification records
 * whether a "next-reading" action was sent and passes this button to the current listener on a
 * separate task. The handler does not check the sender.
 */
package unnamed;

import core.otBook.location.otVerseLocation;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.tasks.otTask;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import org.apache.commons.lang3.StringUtils;

public final class DailyReadingButton extends ComparableObject {

	public DailyReadingButton(TemplateDay readingPlan, int finalIndex, int dayIndex) {
		TemplateAssignment currentReading = readingPlan.getAssignmentAt(dayIndex);
		LocationSpan startLocation = currentReading.getStartLocation();
		// getEnd reads the book column, so a positive value means the start location holds a verse
		// reference. The end location is then resolved the same way.
		if (startLocation.getEnd() > 0) {
			this.startVerse = startLocation.getBook().getVerseLocation();
			this.endVerse = currentReading.getEndLocation().getBook().getVerseLocation();
		} else if (startLocation.getText() != null) {
			OTString text = startLocation.getText();
			// The last '#' is used, and the fragment keeps it: "a.xhtml#p5" gives "#p5". Text
			// without '#' leaves the anchor null.
			int hash = text.lastIndexOf('#');
			if (hash >= 0) {
				this.anchor = text.substring2(hash, text.value.length()).value;
			}
		}
		this.readingPlan = readingPlan;
		this.finalIndex = finalIndex;
		this.nextRequested = false;

		this.dayIndex = dayIndex;
		IndexedIterable<TemplateAssignment> readings = readingPlan.getAssignments();
		// nextReading is the assignment after dayIndex. With 3 assignments, dayIndex 2 has no next
		// one and gets null.
		if (dayIndex < readings.Length() - 1) {
			this.nextReading = readings.GetAt(dayIndex + 1);
		} else {
			this.nextReading = null;
		}

		otNotificationCenter.Instance().Register(this, "DAILY_READING_BUTTON_PRESSED");
	}

	protected otVerseLocation startVerse;
	protected otVerseLocation endVerse;
	protected String anchor;
	protected TemplateDay readingPlan;
	protected int finalIndex;
	protected boolean nextRequested;
	protected ItemCallback listener = null;
	protected int dayIndex;
	protected TemplateAssignment nextReading;

	/**
	 * Returns true only when a different listener reference was set. Setting the same one again
	 * returns false.
	 */
	public final boolean setListener(ItemCallback listener) {
		if (this.listener != listener) {
			this.listener = listener;
			return true;
		}

		return false;
	}

	public final int getDayIndex() { return this.dayIndex; }

	public final JsonObjectValue toMap() {
		JsonObjectValue result = new JsonObjectValue();

		Func1<String, otXmlElement> createButton = (style) -> {
			otXmlElement button = new otXmlElement("button");
			button.SetAttr("class", style);
			button.SetAttr("tabindex", "-1");
			return button;
		};
		otXmlElement div = new otXmlElement("div");
		div.SetAttr("class", "dailyReadingDiv");

		otXmlElement launchButton = createButton.invoke("dailyReadingButton");
		div.AppendChild(launchButton);
		// A null nextReading means this is the last assignment. It shows the done label, plus a
		// split-styled "next reading" button unless the plan's day number equals finalIndex.
		if (this.nextReading == null) {
			launchButton.SetAttr("data-content", Localizer.localize("dr_done"));
			if (this.readingPlan.getDayNumber() != this.finalIndex) {
				String[] buttons = new String[] {"dailyReadingButton", "dailyReadingButtonSplit"};
				String styles = OTString.joinStrings(" ", buttons);
				otXmlElement nextButton = createButton.invoke(styles);
				launchButton.SetAttr("class", styles);
				nextButton.SetAttr("data-content", Localizer.localize("next_reading"));
				nextButton.SetAttr("data-dr-action", "next-reading");
				div.AppendChild(nextButton);
			}
		} else {
			IndexedIterable<TemplateAssignment> readings = this.readingPlan.getAssignments();
			// The count is 1-based, so dayIndex 0 of 3 assignments reads "1 of 3 Complete".
			String dayDescription = String.format("%1$d of %2$d Complete", this.dayIndex + 1, readings.Length());

			otXmlElement line1 = new otXmlElement("p");
			line1.SetAttr("data-content", dayDescription);
			launchButton.AppendChild(line1);

			otXmlElement line2 = new otXmlElement("p");
			String displayTitle = this.nextReading.getDisplayTitle(false);
			// A null display title is formatted as an empty string.
			line2.SetAttr("data-content", OTString.formatPattern(Localizer.localize("dr_next_XSX"), new Object[] {(displayTitle == null) ? "" : displayTitle}));
			launchButton.AppendChild(line2);
		}

		result.putString("html", otXmlElement.OuterXml(div));

		JsonObjectValue location = new JsonObjectValue();
		// The location holds both verses, or else the anchor. With neither, it stays an empty
		// object.
		if (this.startVerse != null && this.endVerse != null) {
			location.putValue("startVerse", this.startVerse.toValueMap());
			location.putValue("endVerse", this.endVerse.toValueMap());
		} else if (this.anchor != null) {
			location.putString("anchor", this.anchor);
		}
		result.putObject("location", location);

		return result;
	}

	public final boolean isNextRequested() { return this.nextRequested; }

	@Override
	public final void HandleNotification(ComparableObject sender, String message, ComparableObject args) {
		// The reference comparison is a quick path, and StringUtils.equals covers equal strings
		// from other instances.
		if (message == "DAILY_READING_BUTTON_PRESSED" || StringUtils.equals(message, "DAILY_READING_BUTTON_PRESSED")) {
			AttributeMap valueMap = asType(args, AttributeMap.class);
			OTString action = (valueMap == null) ? null : asType(valueMap.getValue("action"), OTString.class);
			// nextRequested is only ever set to true here. No shown code resets it.
			if (action != null && action.containsOption("next-reading", true)) {
				this.nextRequested = true;
			}

			// notify the listener from a separate task
			ItemCallback listenerTemp = this.listener;
			if (listenerTemp != null) {
				otTask.Run(() -> listenerTemp.accept(DailyReadingButton.this));
			}
		}

		// The superclass receives every notification, matched or not.
		super.HandleNotification(sender, message, args);
	}
}
