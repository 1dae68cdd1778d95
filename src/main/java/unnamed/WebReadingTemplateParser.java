package unnamed;

import core.otBook.dailyReading.templateParser.otReadingTemplateParserException;
import core.otBook.location.otVerseLocation;
import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;

public final class WebReadingTemplateParser extends ReadingTemplateParserBase {
    /**
     * Stays null until store creates it; the other overrides write through it, and load's catch
     * block reads it to find the database file.
     */
    protected ReadingTemplateDb managedDatabase = null;
    protected TemplateDetail webData = null;
    /**
     * Passed to ReadingTemplateDb.create; the public constructor leaves it null.
     */
    protected FolderEntry templateContext = null;

    public WebReadingTemplateParser() {
        this(null);
    }

    private WebReadingTemplateParser(FolderEntry templateContext) {
        this.templateContext = templateContext;
    }

    @Override
    public final void load(FileEntry file) {
        try {
            // The base load parses the file, requires both the info and plan tags, and runs
            // assignSessionIds before the checks below.
            super.load(file);
            // plan is set by store; its sessions supply each day's assignments for validation.
            for (TemplateDay day : plan.getSessions()) {
                for (TemplateAssignment assignment : day.getAssignments()) {
                    final Location start = assignment.getStartVerse();
                    final Location end = assignment.getEndVerse();
                    if ((start == null) || (end == null)) {
                        throw new otReadingTemplateParserException(String.format("Missing begin or end location for day %1$d", day.getDayNumber()));
                    }
                    final otVerseLocation vStart = start.getVerseLocation();
                    final otVerseLocation vEnd = end.getVerseLocation();
                    // The order check runs only when both ends resolve to verse locations, so
                    // section-anchor ranges skip it; a start of 1.2.5 with an end of 1.2.3 gives
                    // compareVerses > 0 and throws.
                    if ((vStart != null) && (vEnd != null) && (vStart.compareVerses(vEnd) > 0)) {
                        throw new otReadingTemplateParserException(String.format("Start verse > end verse for day %1$d", day.getDayNumber()));
                    }
                }
            }
        } catch (otReadingTemplateParserException e) {
            /* Delete the managed database file */
            final ReadingTemplateDb database = managedDatabase;
            // The database file path comes from getCreateSql and is resolved under the app data
            // folder; if store never created a database, nothing is deleted. Only
            // otReadingTemplateParserException is caught here, so other exceptions leave load
            // unchanged.
            final OTString createSql = database == null ? null : database.getCreateSql();
            final FileEntry tempDb = ComparableObject.asType(createSql != null ? AppFolders.getAppData().GetItemFromPath(createSql.value) : null, FileEntry.class);
            if (tempDb != null) {
                tempDb.delete();
            }
        }
    }

    @Override
    public final void store() {
        otLogger.Instance().LogInfo(String.format("Fetching web template data..."));
        // Runs when otTemplateInfo ends, after the base class has checked the template ID,
        // revision and type, so templateId is positive here.
        webData = TemplateDetail.fetchWithRelated(templateId, 0);
        if (webData == null) {
            otLogger.Instance().LogError(String.format("Unable to load web template data for template ID %d", templateId));
            throw new otReadingTemplateParserException("No web data");
        }

        /* Get the title from web data; the web title is given priority */
        final String title = webData.getDecodedString("title");
        // The five fields below share one rule: an empty or missing web value keeps the XML value,
        // while a non-empty one replaces it, with a log line only when an XML value existed and
        // containsOption finds no match.
        if ((title == null) || (0 == title.length())) {
            otLogger.Instance().LogInfo(String.format("No title found in web template data"));
        } else {
            if (this.title != null && !this.title.containsOption(title, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML title '%1$s' with web title '%2$s'", this.title.value, title));
            }
            this.title = null;
            this.title = new OTString(title);
        }

        /* Get the description from web data; the web description is given priority */
        final String description = webData.getDecodedString("description");
        if ((description == null) || (0 == description.length())) {
            otLogger.Instance().LogInfo(String.format("No description found in web template data"));
        } else {
            if (this.description != null && !this.description.containsOption(description, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML description '%1$s' with web description '%2$s'", this.description.value, description));
            }
            this.description = null;
            this.description = new OTString(description);
        }

        /* Get the creator from web data; the web author is given priority */
        final String creator = webData.getDecodedString("author");
        if ((creator == null) || (0 == creator.length())) {
            otLogger.Instance().LogInfo(String.format("No author found in web template data"));
        } else {
            if (this.author != null && !this.author.containsOption(creator, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML author '%1$s' with web author '%2$s'", this.author.value, creator));
            }
            this.author = null;
            this.author = new OTString(creator);
        }

        /* Get the publisher from web data; the web publisher is given priority */
        final String publisher = webData.getDecodedString("publisher");
        if ((publisher == null) || (0 == publisher.length())) {
            otLogger.Instance().LogInfo(String.format("No publisher found in web template data"));
        } else {
            if (this.source != null && !this.source.containsOption(publisher, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML publisher '%1$s' with web publisher '%2$s'", this.source.value, publisher));
            }
            this.source = null;
            this.source = new OTString(publisher);
        }

        /* Get the copyright from web data; the web copyright notice is given priority */
        final String copyright = webData.getDecodedString("copyright");
        if ((copyright == null) || (0 == copyright.length())) {
            otLogger.Instance().LogInfo(String.format("No copyright found in web template data"));
        } else {
            if (this.copyright != null && !this.copyright.containsOption(copyright, true)) {
                otLogger.Instance().LogInfo(String.format("Overriding XML copyright '%1$s' with web copyright '%2$s'", this.copyright.value, copyright));
            }
            this.copyright = null;
            this.copyright = new OTString(copyright);
        }

        /* Store the template and create its supplemental tables */
        managedDatabase = ReadingTemplateDb.create(templateId, templateContext);

        /* Create the record storage */
        final ValueDictionary creationValues = new ValueDictionary();
        creationValues.putLong("id", templateId);
        creationValues.putString("title", this.title);
        creationValues.putString("title_abbr", abbrTitle);
        creationValues.putLong("category_id", categoryId);
        creationValues.putString("author", author);
        creationValues.putString("source", source);
        creationValues.putString("source_contact", sourceContact);
        creationValues.putString("copyright", this.copyright);
        creationValues.putLong("creation_date", creationDate);
        creationValues.putLong("modified_date", modifiedDate);
        creationValues.putLong("revision_number", revisionNumber);
        creationValues.putLong("start_date", startDate);
        creationValues.putString("template_type", templateType);
        creationValues.putLong("difficulty", difficulty);
        creationValues.putString("description", this.description);
        creationValues.putLong("product_id", productId);
        // The plan record is built from the dictionary of parsed and overridden values; a null
        // result is reported only after the preferred bibles loop.
        plan = ReadingTemplateRecord.fromReader(creationValues, managedDatabase);

        /* Store the preferred bibles */
        for (Long preferredBible : preferredBibles) {
            final long preferredId = preferredBible;
            final ValueDictionary preferredValues = new ValueDictionary();
            preferredValues.putLong("product_id", preferredId);
            preferredValues.putLong("template_id", templateId);
            // Each preferred bible ID is paired with the template ID and handed to exists on the
            // template_bibles table.
            managedDatabase.exists(preferredValues, "template_bibles");
        }

        /* Check for success */
        if (plan == null) {
            throw new otReadingTemplateParserException(5, "There was an error creating a new managed reading template");
        }
    }

    @Override
    public final void storeDays() {
        // Called at the end of each otPlanDay; a day with no assignments fails with code 9.
        if (assignments.Length() == 0) {
            throw new otReadingTemplateParserException(9, "Reading Template Day Assignment Tag Not Found");
        }

        /* Generate a unique ID for this day using all of its assignments */
        long dayId = 0;
        int index = 0;
        for (int a = 0; a < assignments.Length(); a++) {
            // The day ID is chained from seed 0 through each assignment's row ID in list order, so
            // for row IDs r1 and r2 it is hash(r2, hash(r1, 0)).
            dayId = Hash64.hash(assignments.GetAt(a).getRowId(), dayId);
        }

        /* Create the record storage */
        final ValueDictionary creationValues = new ValueDictionary();
        creationValues.putLong("id", dayId);
        creationValues.putString("description", dayDescription);
        creationValues.putLong("day_number", dayNumber);
        creationValues.putLong("reading_template_id", templateId);

        /* Create the record for this day */
        TemplateDayRecord.fromReader(creationValues, managedDatabase);

        /* Set the day ID within each assignment */
        for (; index < assignments.Length(); index++) {
            // Each assignment of the finished day gets the day ID; the base class clears the list
            // right after this returns.
            assignments.GetAt(index).setDayId(dayId);
        }
    }

    @Override
    public final void assignSessionIds() {
        final OTString sql = OTString.format("SELECT COUNT(*) FROM %1$s", "template_sessions");
        final IQueryResult result = managedDatabase.selectRowSql(sql);
        long day = 0;
        // sessionCount falls back to 0 when the query yields no result or no row, and then no day
        // is linked to a session.
        final long sessionCount = (result != null) && result.hasRow() ? result.getLong(0) : 0L;
        if (result != null) {
            result.Dispose();
        }
        if (sessionCount > 0) {
            // Days are read grouped by day of month and month, and ordered by day_number inside
            // each group, so session numbers follow plan order within one calendar day.
            final OTString daysSql = OTString.format("SELECT %1$s, %2$s, %3$s FROM %4$s ORDER BY %2$s, %3$s, %5$s", "id", "day_of_month", "month", "template_days", "day_number");
            final IQueryResult dayRows = managedDatabase.selectRowSql(daysSql);
            if (dayRows == null) {
                throw new otException("Failed to get template days for assigning session IDs");
            }
            try {
            long month = 0;
            long nIndex = 0;
            while (dayRows.canStep()) {
                final long rowId = dayRows.getLong(0);
                final long newDay = dayRows.getLong(1);
                final long newMonth = dayRows.getLong(2);
                /* Sessions are numbered from 1 within each day of the month */
                if ((newDay == day) && (newMonth == month)) {
                    ++nIndex;
                } else {
                    nIndex = 1;
                    day = newDay;
                    month = newMonth;
                }
                // Session numbers must match row IDs in template_sessions, so a calendar day with
                // more days than sessions fails here.
                if (!managedDatabase.findRow(nIndex, "template_sessions")) {
                    throw new otException(String.format("Failed to find template session ID %1$d to assign to template day %2$d month %3$d day %4$d", nIndex, rowId, month, day));
                }
                // The update is made with session number nIndex and the day's row ID; a false
                // result ends the whole assignment.
                if (!managedDatabase.updateValue(nIndex, "session_id", rowId, "template_days")) {
                    throw new otException(String.format("Failed to assign template session %1$d to template day %2$d month %3$d day %4$d", nIndex, rowId, month, day));
                }
            }
            } finally {
                // The day cursor is disposed even when an exception is thrown.
                dayRows.Dispose();
            }
        }
    }

    @Override
    public final void addSession(OTString sessionName) {
        final ValueDictionary creationValues = new ValueDictionary();
        // Called by the base class for each otReadingPlanSession tag; only the name is stored, and
        // no day is linked until assignSessionIds.
        creationValues.putString("session_name", sessionName);
        managedDatabase.exists(creationValues, "template_sessions");
    }

    @Override
    public final TemplateAssignment createAssignment(final long assignmentId, final long startLocationId, final long endLocationId, final int assignmentOrder, final String title) {
        final ValueDictionary values = new ValueDictionary();
        values.putLong("id", assignmentId);
        values.putLong("start_location_id", startLocationId);
        values.putLong("end_location_id", endLocationId);
        values.putLong("assignment_order", assignmentOrder);
        // The title column is set only when the otDayAssignment tag has a title attribute.
        if (title != null) {
            values.putText("title", title);
        }
        // The ID comes from the base class's hash of begin, end, order, day number and template
        // ID.
        return TemplateAssignmentRecord.fromReader(values, managedDatabase);
    }

    @Override
    public final LocationSpan createAssignmentLocation(final Location location) {
        final ReadingTemplateDb metaDatabase = managedDatabase;
        final ValueDictionary values = new ValueDictionary();
        // The row ID is the location hash, the same value getAssignmentLocation receives when the
        // base class checks whether the row exists.
        values.putLong("id", location.getHash());
        otVerseLocation verseLocation = ComparableObject.asType(location, otVerseLocation.class);
        // Verse locations are stored as book, chapter and verse; other locations such as section
        // anchors are stored as the value of getVerse in product_id plus their anchor.
        if (verseLocation != null) {
            values.putLong("book", verseLocation.getBook());
            values.putLong("chapter", verseLocation.getChapter());
            values.putLong("verse", verseLocation.getVerseNumber());
        } else {
            values.putLong("product_id", location.getVerse());
            values.putString("anchor", location.getAnchor());
        }
        metaDatabase.exists(values, "assignment_locations");
        // The returned span is built from the ID just written to the dictionary.
        return new AssignmentLocation(values.getLong("id"), metaDatabase);
    }

    @Override
    public final LocationSpan getAssignmentLocation(final long assignmentId) {
        // The base class passes a location hash here and treats a null getBook() on the result as
        // a location row that does not exist yet.
        return new AssignmentLocation(assignmentId, managedDatabase);
    }
}
