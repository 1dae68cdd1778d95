/*
 * Wraps one row of the "authors" table (first_name, last_name, misc, pdb_value, website) through
 * the managed data base class. Static helpers create, load and look up rows; lookups are SQL
 * queries that return a new wrapper for the first matching id, or null. Name lookup tries a fixed
 * chain of stored name formats and stops at the first hit. Each instance registers with the change
 * broadcaster in its constructor. It caches its sorted book list until a matching change event
 * clears it, and a version counter keeps a list built before that event from being stored.
 */
package unnamed;

import core.otBook.library.otLibrary;

/**
 * Used to represent an author and all of their usual metadata.
 */
public class LibraryAuthor extends ManagedDataObject2
        implements LibraryChangeListener {
    /**
     * Maps short relator codes such as "aut" to role names such as "Author"; the supplier handed
     * to the Lazy2 wrapper calls loadRelatorCodes to build the object.
     */
    static Lazy2 < JsonObjectValue > relatorCodes = new Lazy2 < JsonObjectValue >(() ->
            loadRelatorCodes());

    /**
     * Guards bookCache and bookCacheVersion together, shared between getBooks and OnLibraryChange.
     */
    private Object lock = new Object();
    private otLibrary library;
    /**
     * Null means the list has not been built yet or was dropped by a change event.
     */
    private SortableList < LibraryDocument > bookCache;
    /**
     * Incremented on each invalidation; getBooks compares it before and after building so a list
     * built across an invalidation is not cached.
     */
    private int bookCacheVersion;

    /**
     * The super call invokes getTableDefinition, so the static tableDefinition field is set before
     * any instance exists. With a null library the data context is null. Every instance registers
     * as a listener, including those made only to return a lookup result.
     */
    public LibraryAuthor(long id, otLibrary library) {
        super(id, LibraryAuthor.getTableDefinition().getFullName(), library != null ? library.GetManagedDataContext() : null);
        this.library = library;
        this.bookCache = null;
        LibraryChangeBroadcaster.getInstance().addListener(this);
    }

    /**
     * Parses the literal JSON on each call and casts the result to a JsonObjectValue with asType.
     */
    private static JsonObjectValue loadRelatorCodes() {
        return ComparableObject.asType(JsonFactory.parse("{\"abr\": \"Abridger\", \"acp\": " +
                "\"Art copyist\", \"act\": \"Actor\", \"adi\": \"Art director\", \"adp\": \"Adapter\", \"aft\": " +
                "\"Author" +
                " of afterword, colophon, etc.\", \"anl\": \"Analyst\", \"anm\": \"Animator\", \"ann\": \"Annotator" +
                "\", \"ant\": \"Bibliographic antecedent\", \"ape\": \"Appellee\", \"apl\": \"Appellant\", \"app" +
                "\": \"Applicant\", \"aqt\": \"Author in quotations or text abstracts\", \"arc\": \"Architect\", " +
                "\"ard\": \"Artistic director\", \"arr\": \"Arranger\", \"art\": \"Artist\", \"asg\": \"Assignee" +
                "\", \"asn\": \"Associated name\", \"ato\": \"Autographer\", \"att\": \"Attributed name\", \"auc\":" +
                " \"Auctioneer\", \"aud\": \"Author of dialog\", \"aui\": \"Author of introduction, etc.\", \"aus\":" +
                " \"Screenwriter\", \"aut\": \"Author\", \"bdd\": \"Binding designer\", \"bjd\": \"Bookjacket " +
                "designer\", \"bkd\": \"Book designer\", \"bkp\": \"Book producer\", \"blw\": \"Blurb writer\", " +
                "\"bnd\": \"Binder\", \"bpd\": \"Bookplate designer\", \"brd\": \"Broadcaster\", \"brl\": \"Braille" +
                " embosser\", \"bsl\": \"Bookseller\", \"cas\": \"Caster\", \"ccp\": \"Conceptor\", \"chr\": " +
                "\"Choreographer\", \"-clb\": \"Collaborator\", \"cli\": \"Client\", \"cll\": \"Calligrapher\", " +
                "\"clr\": \"Colorist\", \"clt\": \"Collotyper\", \"cmm\": \"Commentator\", \"cmp\": \"Composer" +
                "\", \"cmt\": \"Compositor\", \"cnd\": \"Conductor\", \"cng\": \"Cinematographer\", \"cns\": " +
                "\"Censor\", \"coe\": \"Contestant-appellee\", \"col\": \"Collector\", \"com\": \"Compiler\", " +
                "\"con\": \"Conservator\", \"cor\": \"Collection registrar\", \"cos\": \"Contestant\", \"cot\": " +
                "\"Contestant-appellant\", \"cou\": \"Court governed\", \"cov\": \"Cover designer\", \"cpc\": " +
                "\"Copyright claimant\", \"cpe\": \"Complainant-appellee\", \"cph\": \"Copyright holder\", \"cpl\":" +
                " \"Complainant\", \"cpt\": \"Complainant-appellant\", \"cre\": \"Creator\", \"crp\": " +
                "\"Correspondent\", \"crr\": \"Corrector\", \"crt\": \"Court reporter\", \"csl\": \"Consultant" +
                "\", \"csp\": \"Consultant to a project\", \"cst\": \"Costume designer\", \"ctb\": \"Contributor" +
                "\", \"cte\": \"Contestee-appellee\", \"ctg\": \"Cartographer\", \"ctr\": \"Contractor\", \"cts\"" +
                ": \"Contestee\", \"ctt\": \"Contestee-appellant\", \"cur\": \"Curator\", \"cwt\": \"Commentator " +
                "for written text\", \"dbp\": \"Distribution place\", \"dfd\": \"Defendant\", \"dfe\": \"Defendant-" +
                "appellee\", \"dft\": \"Defendant-appellant\", \"dgg\": \"Degree granting institution\", \"dgs\": " +
                "\"Degree supervisor\", \"dis\": \"Dissertant\", \"dln\": \"Delineator\", \"dnc\": \"Dancer\", " +
                "\"dnr\": \"Donor\", \"dpc\": \"Depicted\", \"dpt\": \"Depositor\", \"drm\": \"Draftsman\", \"drt" +
                "\": \"Director\", \"dsr\": \"Designer\", \"dst\": \"Distributor\", \"dtc\": \"Data contributor\"" +
                ", \"dte\": \"Dedicatee\", \"dtm\": \"Data manager\", \"dto\": \"Dedicator\", \"dub\": \"Dubious " +
                "author\", \"edc\": \"Editor of compilation\", \"edm\": \"Editor of moving image work\", \"edt\": " +
                "\"Editor\", \"egr\": \"Engraver\", \"elg\": \"Electrician\", \"elt\": \"Electrotyper\", \"eng\": " +
                "\"Engineer\", \"enj\": \"Enacting jurisdiction\", \"etr\": \"Etcher\", \"evp\": \"Event place\", " +
                "\"exp\": \"Expert\", \"fac\": \"Facsimilist\", \"fds\": \"Film distributor\", \"fld\": \"Field " +
                "director\", \"flm\": \"Film editor\", \"fmd\": \"Film director\", \"fmk\": \"Filmmaker\", \"fmo\":" +
                " \"Former owner\", \"fmp\": \"Film producer\", \"fnd\": \"Funder\", \"fpy\": \"First party\", " +
                "\"frg\": \"Forger\", \"gis\": \"Geographic information specialist\", \"-grt\": \"Graphic " +
                "technician\", \"his\": \"Host institution\", \"hnr\": \"Honoree\", \"hst\": \"Host\", \"ill\": " +
                "\"Illustrator\", \"ilu\": \"Illuminator\", \"ins\": \"Inscriber\", \"inv\": \"Inventor\", \"isb" +
                "\": \"Issuing body\", \"itr\": \"Instrumentalist\", \"ive\": \"Interviewee\", \"ivr\": " +
                "\"Interviewer\", \"jud\": \"Judge\", \"jug\": \"Jurisdiction governed\", \"lbr\": \"Laboratory" +
                "\", \"lbt\": \"Librettist\", \"ldr\": \"Laboratory director\", \"led\": \"Lead\", \"lee\": \"Libelee-appellee\", \"lel\": \"Libelee\", \"len\": \"Lender\", \"let\": \"Libelee-appellant\", \"lgd\": \"Lighting designer\", \"lie\": " +
                "\"Libelant-appellee\", \"lil\": \"Libelant\", \"lit\": \"Libelant-appellant\", \"lsa\": \"Landscape architect" +
                "\", \"lse\": \"Licensee\", \"lso\": \"Licensor\", \"ltg\": \"Lithographer\", \"lyr\": \"Lyricist\", \"mcp" +
                "\": \"Music copyist\", \"mdc\": \"Metadata contact\", \"med\": \"Medium\", \"mfp\": \"Manufacture place\"" +
                ", \"mfr\": \"Manufacturer\", \"mod\": \"Moderator\", \"mon\": \"Monitor\", \"mrb\": \"Marbler\", \"mrk\": " +
                "\"Markup editor\", \"msd\": \"Musical director\", \"mte\": \"Metal-engraver\", \"mtk\": \"Minute taker\"" +
                ", \"mus\": \"Musician\", \"nrt\": \"Narrator\", \"opn\": \"Opponent\", \"org\": \"Originator\", \"orm\": " +
                "\"Organizer\", \"osp\": \"Onscreen presenter\", \"oth\": \"Other\", \"own\": \"Owner\", \"pan\": " +
                "\"Panelist\", \"pat\": \"Patron\", \"pbd\": \"Publishing director\", \"pbl\": \"Publisher\", \"pdr\": " +
                "\"Project director\", \"pfr\": \"Proofreader\", \"pht\": \"Photographer\", \"plt\": \"Platemaker\", \"pma" +
                "\": \"Permitting agency\", \"pmn\": \"Production manager\", \"pop\": \"Printer of plates\", \"ppm\": " +
                "\"Papermaker\", \"ppt\": \"Puppeteer\", \"pra\": \"Praeses\", \"prc\": \"Process contact\", \"prd\": " +
                "\"Production personnel\", \"pre\": \"Presenter\", \"prf\": \"Performer\", \"prg\": \"Programmer\", \"prm" +
                "\": \"Printmaker\", \"prn\": \"Production company\", \"pro\": \"Producer\", \"prp\": \"Production place" +
                "\", \"prs\": \"Production designer\", \"prt\": \"Printer\", \"prv\": \"Provider\", \"pta\": \"Patent " +
                "applicant\", \"pte\": \"Plaintiff-appellee\", \"ptf\": \"Plaintiff\", \"pth\": \"Patent holder\", \"ptt" +
                "\": \"Plaintiff-appellant\", \"pup\": \"Publication place\", \"rbr\": \"Rubricator\", \"rcd\": " +
                "\"Recordist\", \"rce\": \"Recording engineer\", \"rcp\": \"Addressee\", \"rdd\": \"Radio director\", " +
                "\"red\": \"Redaktor\", \"ren\": \"Renderer\", \"res\": \"Researcher\", \"rev\": \"Reviewer\", \"rpc\": " +
                "\"Radio producer\", \"rps\": \"Repository\", \"rpt\": \"Reporter\", \"rpy\": \"Responsible party\", \"rse" +
                "\": \"Respondent-appellee\", \"rsg\": \"Restager\", \"rsp\": \"Respondent\", \"rsr\": \"Restorationist\"" +
                ", \"rst\": \"Respondent-appellant\", \"rth\": \"Research team head\", \"rtm\": \"Research team member\"" +
                ", \"sad\": \"Scientific advisor\", \"sce\": \"Scenarist\", \"scl\": \"Sculptor\", \"scr\": \"Scribe\", " +
                "\"sds\": \"Sound designer\", \"sec\": \"Secretary\", \"sgd\": \"Stage director\", \"sgn\": \"Signer\", " +
                "\"sht\": \"Supporting host\", \"sll\": \"Seller\", \"sng\": \"Singer\", \"spk\": \"Speaker\", \"spn\": " +
                "\"Sponsor\", \"spy\": \"Second party\", \"srv\": \"Surveyor\", \"std\": \"Set designer\", \"stg\": " +
                "\"Setting\", \"stl\": \"Storyteller\", \"stm\": \"Stage manager\", \"stn\": \"Standards body\", \"str" +
                "\": \"Stereotyper\", \"tcd\": \"Technical director\", \"tch\": \"Teacher\", \"ths\": \"Thesis advisor" +
                "\", \"tld\": \"Television director\", \"tlp\": \"Television producer\", \"trc\": \"Transcriber\", \"trl" +
                "\": \"Translator\", \"tyd\": \"Type designer\", \"tyg\": \"Typographer\", \"uvp\": \"University place\", " +
                "\"vac\": \"Voice actor\", \"vdg\": \"Videographer\", \"-voc\": \"Vocalist\", \"wac\": \"Writer of added " +
                "commentary\", \"wal\": \"Writer of added lyrics\", \"wam\": \"Writer of accompanying material\", \"wat\"" +
                ": \"Writer of added text\", \"wdc\": \"Woodcutter\", \"wde\": \"Wood engraver\", \"win\": \"Writer of " +
                "introduction\", \"wit\": \"Witness\", \"wpr\": \"Writer of preface\", \"wst\": \"Writer of supplementary" +
                " textual content\"}"), JsonObjectValue.class);
    }

    /**
     * Inserts a row with only pdb_value set. It returns null when there is no shared library, no
     * data context, or createManagedData yields an id of zero or less.
     */
    public static LibraryAuthor addByPdbValue(OTString pdbValue) {
        otLibrary library = otLibrary.getInstance();
        if (library != null) {
            DataContext dataContext = library.GetManagedDataContext();
            if (dataContext != null) {
                ValueDictionary values = new ValueDictionary();
                values.putString("pdb_value", pdbValue);
                long id = dataContext.createManagedData(getTableDefinition().getFullName(), values);
                if (id > 0) {
                    final LibraryAuthor author = new LibraryAuthor(id, library);
                    // Listeners hear of the new id (event 25) only after the row exists and its
                    // wrapper has been built.
                    library.notifyChanged(25, true, new long[]{id});
                    return author;
                }
            }
        }
        return null;
    }

    /**
     * Uses the shared library; when that is null findByNameVariants runs no query and the result
     * is null.
     */
    public static LibraryAuthor findByName(OTString name) {
        return findByNameVariants(otLibrary.getInstance(), name);
    }

    /**
     * Exact match on pdb_value; the table and column names are formatted into the SQL, while the
     * value is bound to the single placeholder. Only the first row is read, and the result is
     * disposed in the finally block even if getLong throws.
     */
    private static LibraryAuthor findByQuery(otLibrary library, OTString query) {
        IQueryResult it = null;
        long id;
        LibraryAuthor author = null;
        OTString sql = OTString.format(
                "SELECT id FROM %1$s WHERE %2$s = ?",
                getTableDefinition().getFullName().value,
                "pdb_value");
        ValueList qValues = ValueList.fromOTString(query);
        it = library.GetManagedDataContext().database.query(sql, qValues);
        try {
            if (it != null) {
                if (it.hasRow()) {
                    id = it.getLong(0);
                    author = new LibraryAuthor(id, library);
                }
            }
        } finally {
            if (it != null)
                it.Dispose();
        }
        return author;
    }

    /**
     * Tries, in order, one combined query against four stored forms, then "Last, First" splitting,
     * then space splitting, skipping each later step once a match is found. Example: "Smith, John"
     * first checks pdb_value, "first last", "last, first" and "last, first." built from the
     * columns, and only then splits on the comma.
     */
    private static LibraryAuthor findByNameVariants(otLibrary library, OTString name) {
        LibraryAuthor author = null;
        // Reassigned by both the comma branch and the space branch; the three-part step relies on
        // the value the space branch left.
        MutableString aFirst = null;

        // Match the stored value or the usual first/last name formats.
        if (library != null) {
            final IQueryResult it;
            final long id;
            // The doubled percent signs come out of the format call as %s, so the SQL printf gets
            // its own placeholders while %1$s to %4$s fill in table and column names.
            OTString sql = OTString
                    .format(
                            "SELECT id FROM %1$s WHERE %2$s = ? " +
                                    "OR printf('%%s %%s', trim(%3$s), trim" +
                                    "(%4$s)) = ? " +
                                    "OR printf('%%s, %%s', trim(%4$s), trim(%3$s)) = ? " +
                                    "OR printf('%%s, %%s.', trim(%4$s), trim(%3$s)) = ?",
                            getTableDefinition().getFullName().value,
                            "pdb_value",
                            "first_name",
                            "last_name");
            // Four identical bindings, one for each placeholder the name is compared against.
            ValueList qValues = new ValueList();
            qValues.appendOTString(name);
            qValues.appendOTString(name);
            qValues.appendOTString(name);
            qValues.appendOTString(name);
            it = library.GetManagedDataContext().database.query(sql, qValues);
            try {
                if (it != null) {
                    if (it.hasRow()) {
                        id = it.getLong(0);
                        author = new LibraryAuthor(id, library);
                    }
                }
            } finally {
                if (it != null)
                    it.Dispose();
            }
        }

        // Next: the name is written as "Last, First".
        if (author == null && library != null) {
            // Only an exact two-part split on ", " goes on; "Smith, John, Jr." gives three parts
            // and falls through to the space-splitting step.
            PcList<OTString> parts =
                    name.splitLiteral(", ");
            if (parts.size() == 2) {
                // For "Smith, J." aFirstDotted holds "J." (the text after the comma) and aFirst
                // holds "Smith" (the text before it).
                MutableString aFirstDotted = parts
                        .getAt(1)
                        .getEncoding();
                aFirst = parts.getAt(0).getEncoding();

                // Trimmed in place, because the return values are ignored and the buffers are read
                // afterwards.
                aFirstDotted.trim();
                aFirst.trim();

                // Stored as "First Last"
                author = findByQuery(library, OTString
                        .format("%1$s %2$s",
                                aFirstDotted.buffer.toString(),
                                aFirst.buffer.toString()));

                // Separate first and last name columns
                if (author == null) {
                    author = findByFirstAndLastName(
                            library,
                            aFirstDotted.ToOTString(),
                            aFirst.ToOTString());
                }

                // Same, without the trailing period
                if (author == null && aFirstDotted.endsWithDefault(".")) {
                    // Works on a copy so aFirstDotted keeps its period, and the next block's
                    // endsWithDefault check stays false; at most one of the two period variants
                    // runs. "J." becomes "J".
                    MutableString aFirstTrimmed = new MutableString(aFirstDotted);
                    aFirstTrimmed.trimRightChars(".");
                    author = findByFirstAndLastName(
                            library,
                            aFirstTrimmed.ToOTString(),
                            aFirst.ToOTString());
                }

                // Same, with a trailing period
                if (author == null && !aFirstDotted
                        .endsWithDefault(".")) {
                    // Example: "Smith, John" also tries first_name "John." with last_name "Smith".
                    MutableString aFirstTrimmed = new MutableString(aFirstDotted);
                    aFirstTrimmed.appendString(".");
                    author = findByFirstAndLastName(
                            library,
                            aFirstTrimmed.ToOTString(),
                            aFirst.ToOTString());
                }
            }
        }

        // Finally: the name is written as "First Last" or "First Middle Last".
        if (author == null && library != null) {
            // Splits on single spaces; token 0 is taken as the first name and token 1 as the last.
            // With four or more tokens only this two-token attempt runs.
            PcList<OTString> lSpaces = name.splitChars(" ");
            if (lSpaces.size() >= 2) {
                MutableString aLast = lSpaces
                        .getAt(1)
                        .getEncoding();
                // For "John Smith", aLast is "Smith" and aFirst is "John"; pdb_value "Smith, John"
                // is tried, then the separate columns.
                aFirst = lSpaces.getAt(0).getEncoding();

                aLast.trim();
                aFirst.trim();

                // Stored as "Last, First"
                author = findByQuery(library, OTString
                        .format("%1$s, %2$s", aLast.buffer
                                        .toString(),
                                aFirst.buffer.toString()));

                // Separate first and last name columns
                if (author == null) {
                    author = findByFirstAndLastName(
                            library,
                            aFirst.ToOTString(),
                            aLast.ToOTString());
                }
            }

            // Three parts: first, middle and last name
            if (author == null && lSpaces.size() == 3) {
                // aMiddle holds the middle token and aLast the last.
                MutableString aMiddle = lSpaces
                        .getAt(1).getEncoding();
                MutableString aLast = lSpaces
                        .getAt(2).getEncoding();
                // aFirst still holds the trimmed token 0 from the step above, so all three parts
                // are trimmed here.
                aMiddle.trim();
                aLast.trim();

                // "Last, First Middle"
                if (author == null) {
                    // "John Q Smith" is looked up as "Smith, John Q".
                    author = findByQuery(library, OTString
                            .format("%1$s, %2$s %3$s", aLast.buffer
                                            .toString(),
                                    aFirst.buffer
                                            .toString(),
                                    aMiddle.buffer
                                            .toString()));
                }

                // "Last, First Middle."
                if (author == null) {
                    // The period is always appended: "John Q Smith" gives "Smith, John Q.".
                    author = findByQuery(library, OTString
                            .format("%1$s, %2$s %3$s.", aLast.buffer
                                            .toString(),
                                    aFirst.buffer
                                            .toString(),
                                    aMiddle.buffer
                                            .toString()));
                }

                // "Middle Last, First"
                if (author == null) {
                    // Treats the middle token as part of the surname: "John Q Smith" gives "Q
                    // Smith, John".
                    author = findByQuery(library, OTString
                            .format("%1$s %2$s, %3$s", aMiddle.buffer
                                            .toString(),
                                    aLast.buffer
                                            .toString(),
                                    aFirst.buffer
                                            .toString()));
                }

                // "Last, First Middle" without the middle name's period
                if (author == null && aMiddle
                        .endsWithDefault(".")) {
                    // Runs only when the middle token ends in a period; "John Q. Smith" is then
                    // tried as "Smith, John Q".
                    MutableString aMiddleTrimmed = new MutableString(aMiddle);
                    aMiddleTrimmed.trimRightChars(".");
                    author = findByQuery(library, OTString
                            .format("%1$s, %2$s %3$s", aLast.buffer
                                            .toString(),
                                    aFirst.buffer
                                            .toString(),
                                    aMiddleTrimmed.buffer
                                            .toString()));
                }
            }
        }
        // Null when every strategy failed or there was no library.
        return author;
    }

    /**
     * Both columns are trimmed in SQL, so stored surrounding spaces do not block a match; callers
     * pass arguments they have already trimmed. Both names must match, and only the first row is
     * used.
     */
    private static LibraryAuthor findByFirstAndLastName(otLibrary library, OTString firstName, OTString lastName) {
        IQueryResult it = null;
        long id;
        LibraryAuthor author = null;
        OTString sql = OTString.format("SELECT id FROM %1$s WHERE trim(%2$s) = ? AND trim(%3$s) = ?",
                getTableDefinition().getFullName().value,
                "first_name",
                "last_name");
        // Binding order follows the placeholders: first_name, then last_name.
        ValueList qValues = ValueList.fromOTString(firstName);
        qValues.appendOTString(lastName);
        it = library.GetManagedDataContext().database.query(sql, qValues);
        try {
            if (it != null) {
                if (it.hasRow()) {
                    id = it.getLong(0);
                    author = new LibraryAuthor(id, library);
                }
            }
        } finally {
            if (it != null)
                it.Dispose();
        }
        return author;
    }

    /**
     * Updates the first and last name of the author with the given id.
     * Names that are null are left unchanged.
     */
    public static LibraryAuthor updateNames(otLibrary library, long id, OTString firstName, OTString lastName,
                                      boolean isLocalOp) {
        // Returns a new wrapper only when insertObject reports success for this id and table;
        // otherwise, or without a library or context, it returns null. With both names null the
        // dictionary is empty and the outcome rests on insertObject.
        if (library != null) {
            DataContext context = library.GetManagedDataContext();
            if (context != null) {
                ValueDictionary itemUpdates = new ValueDictionary();

                if (firstName != null) {
                    itemUpdates.putString("first_name", firstName);
                }
                if (lastName != null) {
                    itemUpdates.putString("last_name", lastName);
                }
                if (context.insertObject(id, getTableDefinition().getFullName(), itemUpdates)) {
                    return new LibraryAuthor(id, library);
                }
            }
        }
        return null;
    }

    public static LibraryAuthor loadById(long id) {
        return loadById(otLibrary.getInstance(), id);
    }

    /**
     * Builds a wrapper only after hasObject confirms the row exists; returns null without a
     * library, context or row.
     */
    public static LibraryAuthor loadById(otLibrary library, long id) {
        if (library != null) {
            DataContext context = library.GetManagedDataContext();
            if (context != null) {
                if (context.hasObject(id, getTableDefinition().getFullName(), false)) {
                    return new LibraryAuthor(id, library);
                }
            }
        }
        return null;
    }

    /**
     * Id -1 with no library, so there is no data context; the instance still registers for change
     * events.
     */
    public LibraryAuthor() {

        this(-1, null);
    }

    /**
     * Picks the first usable of: both names, last name, first name, pdb_value, then an empty
     * string, so it never returns null. Example: first " John ", last "Smith" gives "Smith, John"
     * when lastFirst is true and "John Smith" otherwise. A name is skipped when containsOption
     * finds "null" in it.
     */
    public final OTString getDisplayName(boolean lastFirst) {
        OTString displayName = null;
        OTString firstName = getStringAtColumnNamed("first_name");
        OTString lastName = getStringAtColumnNamed("last_name");
        OTString schemaValue = getStringAtColumnNamed("pdb_value");
        final MutableString mstrFirst = firstName == null
                ? null : firstName.getEncoding();
        final MutableString mstrLast = lastName == null
                ? null : lastName.getEncoding();
        // Trims the mutable encodings only; the fallback branches read the original OTString
        // values, so a lone last or first name comes back with any surrounding spaces.
        if (mstrFirst != null) mstrFirst.trim();
        if (mstrLast != null) mstrLast.trim();
        if (mstrFirst != null &&
                mstrFirst.buffer.length() > 0 &&
                mstrLast != null &&
                mstrLast.buffer.length() > 0 &&
                !mstrFirst.containsOption("null",
                        false) &&
                !mstrLast.containsOption("null",
                        false)) {
            if (lastFirst)
                displayName = OTString.format("%1$s, %2$s", mstrLast
                        .buffer.toString(), mstrFirst.buffer
                        .toString());
            else
                displayName = OTString.format("%1$s %2$s", mstrFirst
                        .buffer.toString(), mstrLast.buffer
                        .toString());
        } else if (lastName != null &&
                lastName.value.length() > 0 &&
                !lastName.containsOption("null", false)) {
            displayName = lastName;
        } else if (firstName != null &&
                firstName.value.length() > 0 &&
                !firstName.containsOption("null", false)) {
            displayName = firstName;
        } else if (schemaValue != null &&
                schemaValue.value.length() > 0) {
            // pdb_value is the one fallback without the "null" text check.
            displayName = schemaValue;
        } else {
            displayName = OTString.fromString("");
        }
        return displayName;
    }

    /**
     * Reads the static field directly; any constructed instance has already triggered
     * getTableDefinition, so the field is set here.
     */
    @Override
    public OTString GetTableName() {
        return tableDefinition.getFullName();
    }

    public static OTString getAuthorsTableName() {
        return getTableDefinition().getFullName();
    }

    /**
     * Filled once by getTableDefinition; null until the first call.
     */
    public static TableDefinition tableDefinition;

    /**
     * Synchronized so that concurrent first calls build the definition only once. It adds five
     * text-typed columns, all nullable and none unique, in a fixed order.
     */
    public static synchronized TableDefinition getTableDefinition
            () {
        if (tableDefinition == null) {
            tableDefinition = new TableDefinition("authors", false);

            // first_name
            ColumnDefinition column = new ColumnDefinition();
            column.name = "first_name";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);

            // last_name
            column = new ColumnDefinition();
            column.name = "last_name";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);

            // misc
            column = new ColumnDefinition();
            column.name = "misc";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);

            // pdb_value
            column = new ColumnDefinition();
            column.name = "pdb_value";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);

            // website
            column = new ColumnDefinition();
            column.name = "website";
            column.type = 1;
            column.nullable = true;
            column.unique = false;
            tableDefinition.addColumn(column);
        }
        return tableDefinition;
    }

    /**
     * The unlocked read of bookCache returns a cached list at once. Otherwise the version is
     * captured under lock, the list is built without the lock, and it is published under lock.
     * Example: version 4 is captured and an event raises it to 5 mid-build, so the list is
     * returned but not cached and the next call rebuilds. When there are no associated ids the
     * method returns null and caches nothing, so every call queries again.
     */
    public final PcList<LibraryDocument> getBooks() {
        SortableList < LibraryDocument > cachedBooks = bookCache;
        if (cachedBooks == null) {
            int version;
            synchronized (lock) {
                version = bookCacheVersion;
            }
            // The ids come from this instance's library, while the documents below come from the
            // shared library instance.
            PcList<LongValue> relatedBooks =
                    library.GetAssociatedObjectIds(this,
                            LibraryDocument.getSchemaName(), 0);
            if (relatedBooks != null) {
                // An author whose ids exist but whose books all fail the checks gets an empty
                // list, which is still cached.
                if (relatedBooks.size() > 0) {
                    cachedBooks =
                            new SortableList < LibraryDocument >();
                    final int cRelated = relatedBooks.size();
                    for (int iRelated = 0; iRelated < cRelated;
                            ++iRelated) {
                        final LongValue idBook = relatedBooks
                                .getAt(iRelated);
                        // Null ids are skipped; a book is kept only if it is listable and its
                        // handler grants access.
                        if (idBook != null) {
                            LibraryDocument book =
                                    otLibrary.getInstance()
                                            .getDocumentCached(idBook.getValue());
                            if (book.isListable())
                                if (book.createHandler()
                                        .hasAccess())
                                    cachedBooks.add(book);
                        }
                    }
                }
            }
            if (cachedBooks != null) {
                // Sorted before publishing, so every caller sees the same order whether or not the
                // list came from the cache.
                cachedBooks.sortNatural();
                synchronized (lock) {
                    // Keep the list another thread may have cached first.
                    if (bookCache != null)
                        cachedBooks = bookCache;
                    else if (version == bookCacheVersion)
                        bookCache = cachedBooks;
                }
            }
        }
        return cachedBooks;
    }

    /**
     * Six event types drop the cache and raise the version, which also stops a build in progress
     * from storing its list; all other types are ignored. This set differs from the one
     * AuthorBooks uses for its title.
     */
    @Override
    public void OnLibraryChange(LibraryChangeEvent eventInfo) {
        // Drop the cached book list on changes that can affect it.
        switch (eventInfo.getEventType()) {
            case 1:
            case 3:
            case 16:
            case 17:
            case 28:
            case 29: {
                synchronized (lock) {
                    bookCache = null;
                    bookCacheVersion++;
                }
                break;
            }
        }
    }
}
