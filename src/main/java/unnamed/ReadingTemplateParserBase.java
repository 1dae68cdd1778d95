package unnamed;

import core.otBook.dailyReading.templateParser.otReadingTemplateParserException;
import core.otBook.location.otEPubWordLocation;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.otCoreSaxReader;

/**
* Base class for parsing reading template XML files
*/
public abstract class ReadingTemplateParserBase extends ComparableObject implements ISaxReaderDelegate {
/**
 * templateId and revisionNumber start at -1 so that a template missing these tags fails the
 * positive-value checks at the end of otTemplateInfo.
 */
protected long templateId = -1;
protected OTString title = null;
protected OTString abbrTitle = null;
protected long categoryId = 0;
protected OTString author = null;
protected OTString source = null;
protected OTString sourceContact = null;
protected OTString copyright = null;
protected long creationDate = 0;
protected long modifiedDate = 0;
protected long revisionNumber = -1;
protected OTString templateType = null;
protected long startDate = 0;
protected long difficulty = 0;
protected OTString description = null;
protected long productId = 0;
protected TypedList<Long> preferredBibles = new TypedList<Long>(Long.class);
protected boolean hasInfoTag = false;
protected boolean hasPlanTag = false;
protected ReadingTemplateInfo plan = null;
protected int dayNumber = 0;
protected boolean inPlanDay = false;
protected OTString dayDescription = null;
protected TypedList<TemplateAssignment> assignments = new TypedList<TemplateAssignment>(TemplateAssignment.class);
protected LinkedStack<otXmlElement> elementStack = new LinkedStack<otXmlElement>(otXmlElement.class);
protected otXmlElement currentElement = null;
protected VerseResolver versification = VerseResolver.create();

/**
 * Parsing drives all storage through the SAX callbacks below. Only after the whole document is
 * read are the info and plan tags required and session IDs assigned. The reader is disposed even
 * when parsing throws.
 */
public void load(FileEntry file) {
	final FileBase reader = FileBase.CreateInstance();

	try
	{
	reader.SetFileReference(file);
	reader.Open(0);

	/* Set up an SAX reader for the file and start parsing */
	new otCoreSaxReader().StartParsing(reader, this);

	/* Check that we have a valid template info tag */
	if (!hasInfoTag) {
		throw new otReadingTemplateParserException(3, "Reading Template Info Tag Not Found");
	}

	if (!hasPlanTag) {
		throw new otReadingTemplateParserException(6, "Reading Template Plan Tag Not Found");
	}

	assignSessionIds();
	} finally {
	/* Clean up */
	if (reader != null) {
		reader.Dispose();
	}
}}

private void handleTag(final OTString data)
{
	if (this.currentElement.IsTagNamed("otPlanDay"))
	{
		readDayNumber();
	}

	else if (this.currentElement.IsTagNamed("otDayDescription"))
	{
		setDayDescription(data);
	}

	else if (this.currentElement.IsTagNamed("otDayAssignment"))
	{
		readDayAssignment();
	}

	else if (this.currentElement.IsTagNamed("otReadingPlanSession")) {
		readSession();
	}
}

private void readSession()
{
	final OTString name = OTString.fromString(this.currentElement.GetAttr("title"));
	// A session tag with an empty title is rejected.
	if (name.value.length() == 0) {
	  throw new otException("Session tag with no title");
	}

	addSession(name);
}

private void readDayNumber()
{
	/* Get day number */
	final String dayNumberStr = this.currentElement.GetAttr("day");
	// A missing or non-positive day attribute fails with code 8. While inPlanDay is true,
	// dayNumber is therefore always at least 1.
	if (dayNumberStr == null) {
		throw new otReadingTemplateParserException(8,
			"Invalid Reading Day Number Identifier");
	}

	this.dayNumber = OTString.fromString(dayNumberStr).toLong();

	/* Check that we got a number */
	if (this.dayNumber <= 0) {
		throw new otReadingTemplateParserException(8,
			"Invalid Reading Day Number Identifier");
	}

	/* Set the in plan day flag */
	this.inPlanDay = true;
}

/* Set the reading plan day description */
private void setDayDescription(final OTString description)
{
	if (description != null) {
		this.dayDescription = description;
	}
}

private void readDayAssignment()
{
	// Assignments are only accepted inside an otPlanDay whose day number has been read.
	if (!this.inPlanDay || (this.dayNumber == 0)) {
		throw new otReadingTemplateParserException(7,
			"Reading Plan Day Tag Not Found");
	}

	// The order is 0-based within the current day, because assignments is cleared at each day's
	// end.
	int assignmentOrder = this.assignments.Length();

	/* Parse the begin and end locations */
		final Location begin = parseBeginLocation();

		// Specified end location
		final Location end = parseEndLocation(ComparableObject.asType(begin, otVerseLocation.class));
	// The hashing order is begin, end, day number, assignment order, template ID. The same span at
	// the same position of the same day and template always gives the same ID.
	long assignmentId = Hash64.hash(begin.getHash(), 0);
	assignmentId = Hash64.hash(end.getHash(), assignmentId);
	assignmentId = Hash64.hash(assignmentOrder, Hash64.hash(this.dayNumber, assignmentId));
	assignmentId = Hash64.hash(templateId, assignmentId);

	final String nullableTitle = this.currentElement.GetAttr("title");
	final TemplateAssignment existingAssignmentLocation = createAssignment(assignmentId, begin.getHash(), end.getHash(), assignmentOrder, nullableTitle);

	/* Add this assignment to our current assignment object */
	this.assignments.Append(existingAssignmentLocation);
}

private Location parseBeginLocation()
{
	/* Get the begin location */
	LocatedItem location = null;
	final String begin = this.currentElement.GetAttr("begin");

	/* Check if we have a begin location that is a verse */
	if (begin != null)
	{
		final otVerseLocation verseLocation = otVerseLocation.parse(OTString.fromString(begin));
		location = verseLocation;
		// A verse outside the versification is only logged and still used.
		if (location != null && !this.versification.isValid(verseLocation))
		{
			final String message = String.format("Specified begin verse '%1$s' for day %2$d is invalid in KJV versification",
				begin, dayNumber);
			otLogger.Instance().LogWarning(message);
		}
	}

	/* Check if this isn't a book chapter verse */
	if (location == null)
	{
		/* Begin is a section anchor, set it up */
		final String sectionAnchor = this.currentElement.GetAttr("section_anchor");
		if (sectionAnchor != null) {
			location = new otEPubWordLocation(this.productId);
			/* Parse the section anchor */
			location.setAnchor(OTString.fromString(sectionAnchor));
		}
	}

	/* If this location's hash isn't in the DB yet, add it now */
	if (location != null) {
		// A location is written only when looking it up by its hash finds no book. This keeps one
		// row per hash.
		if (getAssignmentLocation(location.getHash()).getBook() == null)
		{
			createAssignmentLocation(location);
		}
		return location;
	} else {
		final MutableString message = new MutableString("Invalid begin assignment location");
		message.appendString(": Day: ");
		message.appendInt(dayNumber);
		message.appendString(", Assignment Value: ");
		message.appendString(begin);
		throw new otReadingTemplateParserException(10, message.buffer.toString());
	}
}

private Location parseEndLocation(final otVerseLocation beginLocation)
{
	Location location = null;
	final String end = this.currentElement.GetAttr("end");
	final OTString end_string;

	/* Check if we have a valid verse string */
	if (end != null)
	{
		/* Parse the ending verse location */
		final otVerseLocation newLocation;
		end_string = OTString.fromString(end);

		/* "ff" alone means the end of the begin location's chapter */
		if (end_string.containsOption("ff", true)) {
			/* Get the verse count for end verse */
			final int verseCount = versification.getVerseCount(beginLocation.getBook(), beginLocation.getChapter());

			/* Check if we found the verse count */
			if (verseCount == 0) {
				throw new otReadingTemplateParserException(String.format("Unable to find last verse in book %1$d chapter %2$d for day %3$d",
					beginLocation.getBook(),
					beginLocation.getChapter(),
					this.dayNumber));
			}

			newLocation = new otVerseLocation(beginLocation.getBook(), beginLocation.getChapter(), verseCount);
		} else {
			/* A trailing "ff" means the end of the given chapter */
			final int iFLocation = end_string.indexOfFrom(0, "ff");

			// A trailing "ff" at position 0 falls through to plain parsing. Otherwise a 0 is
			// appended to the text before "ff" so that it parses as a verse. Only its book and
			// chapter are kept, and the verse is replaced by that chapter's verse count.
			if (iFLocation > 0)
			{
				final OTString beginning = end_string.substring(0, iFLocation);
				final MutableString end_string2 = new MutableString(beginning);
				end_string2.appendInt(0);
				final otVerseLocation tmpLocation = otVerseLocation.parse(end_string2.ToOTString());

				/* Get the verse count for end verse */
				final int verseCount = versification.getVerseCount(tmpLocation.getBook(), tmpLocation.getChapter());

				/* Check if we found the verse count */
				if (verseCount == 0) {
					throw new otReadingTemplateParserException(String.format("Unable to find last verse in book %1$d chapter %2$d for day %3$d",
						tmpLocation.getBook(),
						tmpLocation.getChapter(),
						this.dayNumber));
				}

				tmpLocation.set(tmpLocation.getBook(), tmpLocation.getChapter(), verseCount);

				newLocation = tmpLocation;
			} else {
				/* Parse the ending verse as given */
				newLocation = otVerseLocation.parse(end_string);
			}
		}

		// As with the begin verse, an end verse outside the versification is only logged.
		if(newLocation != null && !this.versification.isValid(newLocation)) {
			final String verseRef = String.format("%1$d.%2$d.%3$d", newLocation.getBook(), newLocation.getChapter(), newLocation.getVerseNumber());
			final String message = String.format("Specified end verse '%1$s' (parsed as %2$s) for day %3$d is invalid in KJV versification",
				 end_string.value, verseRef, dayNumber);
			otLogger.Instance().LogWarning(message);
		}
		location = newLocation;
	} else {
		end_string = null;
	}

	if (location == null)
	{
		/* End is a section anchor, set it up */
		final String sectionAnchor = this.currentElement.GetAttr("section_anchor");
		if (sectionAnchor != null) {
			location = new otEPubWordLocation(this.productId);
			/* Parse the section anchor */
			location.setAnchor(OTString.fromString(sectionAnchor));
		}
	}

	/* Check if this isn't in the DB already */
	if (location != null) {
		if (getAssignmentLocation(location.getHash()).getBook() == null) {
			createAssignmentLocation(location);
		}
		/* Return the final location used */
		return location;
	} else {
		final MutableString message = new MutableString("Invalid end assignment location");
		message.appendString(": Day: ");
		message.appendInt(dayNumber);
		message.appendString(", Assignment Value: ");
		message.appendOtString(end_string);
		throw new otReadingTemplateParserException(11, message.buffer.toString());
	}
}

/* XML Parsing Section */
@Override
public void DidStartTag(final otCoreSaxReader reader, otXmlElement element) {
	/* Store in current element */
	this.currentElement = element;

	/* Store in the stack */
	if(this.currentElement.GetChildrenCount() > 0) {
		this.elementStack.push(this.currentElement);
	}

	// Plan tags seen before otTemplateInfo has ended are ignored at their start tag.
	if(this.hasInfoTag)
	{
	  handleTag(null);
	}
}

/**
 * Validates the template info, then stores it. hasInfoTag is set only after store succeeds, so
 * later text is still treated as info data if store throws.
 */
@Override
public void DidEndTag(final otCoreSaxReader reader, final otXmlElement element)
{
	/* Check if we are done with the template info */
	if (element.IsTagNamed("otTemplateInfo")) {
	  /* template id */
	  if(this.templateId <= 0) {
		throw new otReadingTemplateParserException(4, "Invalid Reading Template ID");
	  }

	  /* revision */
	  if(this.revisionNumber <= 0) {
		throw new otReadingTemplateParserException(12, "Invalid Revision Number");
	  }

	  /* Default template type */
	  if((this.templateType == null)
		 || (0 == this.templateType.value.length()))
	  {
		// A missing or empty template type defaults to open. After this, only locked or open is
		// accepted, and locked requires a start date.
		this.templateType = OTString.fromString("open");
	  }

	  /* Check type */
	  if(!this.templateType.containsOption("locked", true)
		 && !this.templateType.containsOption("open", true))
	  {
		throw new otReadingTemplateParserException(14, "Invalid template type specified");
	  }

	  /* Check for locked template */
	  if(this.templateType.containsOption("locked", true)
		 && (this.startDate <= 0))
	  {
		throw new otReadingTemplateParserException(13, "Template type is specified as 'locked', but no start date was provided");
	  }

	  /* Commit template to managed database */
	  store();

	  this.hasInfoTag = true;
	} else if(element.IsTagNamed("otReadingPlan")) // Check if this is the end reading plan tag
	{
	  this.hasPlanTag = true;
	} else if (element.IsTagNamed("otPlanDay") && this.inPlanDay) // Reached the end of the day tag
	{
		/* Save the day to the plan */
		storeDays();

		/* Reset the data state variables to initial values */
		this.inPlanDay = false;
		this.dayNumber = 0;
		this.dayDescription = null;

		this.assignments.Clear();
	}

	/* Remove this element from the stack */
	this.currentElement = this.elementStack.pop();
}

@Override
public void ParserError(final String message) {
	otLogger.Instance().LogError(String.format("Reading template parser error: %s", message));
}

@Override
public void DidFindText(final otCoreSaxReader reader, final String textArg)
{
	final MutableString localText = new MutableString(textArg);
	// Text that is only whitespace is ignored.
	localText.trim();
	if(localText.buffer.length() == 0)
	{
	return;
	}

	/* Once the template info is read, text belongs to the plan tags */
	if(this.hasInfoTag)
	{
	  handleTag(localText.ToOTString());
	  return;
	}

	  final OTString data = localText.ToOTString();
	  if (this.currentElement.IsTagNamed("otTemplateId"))
	  {
		this.templateId = StringUtil.parseLeadingLong(data.value);
	  }
	  else if(currentElement.IsTagNamed("otTemplateTitle"))
	  {
		this.title = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateAbbrTitle"))
	  {
		this.abbrTitle = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateCategoryId"))
	  {
		this.categoryId = StringUtil.parseLeadingLong(data.value);
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateAuthor"))
	  {
		this.author = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateSource"))
	  {
		this.source = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateSourceContact"))
	  {
		this.sourceContact = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateCopyright"))
	  {
		this.copyright = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateCreated"))
	  {
		this.creationDate = new DateValue(data.value).toLong();
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateModified"))
	  {
		this.modifiedDate = new DateValue(data.value).toLong();
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateRevision"))
	  {
		this.revisionNumber = data.toLong();
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateType"))
	  {
		this.templateType = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateStartDate"))
	  {
		/* The start date has no year, so one is appended before parsing */
		final MutableString date = new MutableString(data);
		date.appendString("/1971");
		this.startDate = new DateValue(date.buffer.toString()).toLong();
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateDifficulty"))
	  {
		this.difficulty = data.toLong();
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateDescription"))
	  {
		this.description = data;
	  }
	  else if(this.currentElement.IsTagNamed("otTemplateProductId"))
	  {
		this.productId = StringUtil.parseLeadingLong(data.value);
	  }
	  else if(this.currentElement.IsTagNamed("otTemplatePreferredBible"))
	  {
		/* Add this product */
		this.preferredBibles.Append(StringUtil.parseLeadingLong(data.value));
	  }
}

@Override
public void DidFindCData(final otCoreSaxReader reader, final String data) {
	/* Get the day description */
	if(this.currentElement.IsTagNamed("otDayDescription")) {
	  this.dayDescription = OTString.fromString(data);
	}
}

@Override
public void DidEndDocument(final otCoreSaxReader reader) { }

@Override
public void DidFindComment(final otCoreSaxReader reader, final String comment) { }

@Override
public void DidStartDocument(final otCoreSaxReader reader) { }

/* Abstract methods */
public abstract LocationSpan getAssignmentLocation(long locationId);
public abstract LocationSpan createAssignmentLocation(Location location);
public abstract TemplateAssignment createAssignment(long assignmentId, long startLocationId, long endLocationId, int assignmentOrder, String title);
public abstract void store();
public abstract void addSession(OTString sessionName);
public abstract void storeDays();
public abstract void assignSessionIds();
}
