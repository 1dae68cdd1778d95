/*
 * Describes one downloadable file of a library product. The XML constructor fills its metadata
 * from child elements, and the download code then records progress through setState,
 * setDownloadedBytes and startTime. Every instance method except isManifest takes the shared lock
 * object, so threads reading and writing progress see consistent values. Nested calls such as
 * getStore from inside isMissing work because Java monitors are reentrant. The store folder, the
 * file name and the modified stamp together let isMissing check the local copy, and getStatusText
 * turns state, byte counts and elapsed time into one localized line for display.
 */
package unnamed;

import core.otFoundation.device.otDevice;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

public class DownloadableFile
extends ComparableObject
{
    // fields

    public Object lock;
    /**
     * Download state code. getStatusText maps 0 to not downloaded, 1 to pending, 2 to in progress,
     * 3 to downloaded, 4 to failed and 5 to canceled, and any other value to unknown text. Only
     * state 2 shows byte counts and a time estimate.
     */
    private int state;
    /**
     * Created in the default constructor and replaced by the source's object in the copy
     * constructor, so copies share one progress body.
     */
    private FormUrlEncodedBody progress;
    private OTString type;
    /**
     * Parsed from the fileId element with toLong and narrowed to int.
     */
    private int fileId;
    /**
     * Set only when the XML name passes isPlainFileName and null otherwise; with a null name
     * isMissing skips the file lookup.
     */
    private OTString filename;
    private UrlBuilder location;
    /**
     * Modification stamp from the XML. isMissing compares it with the value stored in the .mod
     * companion file and treats zero as nothing to check.
     */
    private long modified;
    private long size;
    private long primaryProductId;
    private long planTemplateId;
    /**
     * Chosen from userId or overridden by the readingPlanTemplate type option; null makes getStore
     * fall back to the common folder.
     */
    private FolderEntry customerStore;
    private OTString httpMethod;
    private boolean flagged;
    /**
     * Bytes received so far, written by the download code through setDownloadedBytes;
     * getPercentComplete and getStatusText read it against size.
     */
    private long downloadedBytes;
    /**
     * Start time in the device clock's milliseconds; getStatusText estimates remaining time only
     * while this is above zero.
     */
    public long startTime;

    // constructors

    public DownloadableFile() {
        // Each instance gets its own monitor here, and the copy constructor calls this too, so a
        // copy never shares the source's lock.
        this.lock = new Object();
        this.state = 0;
        this.progress = new FormUrlEncodedBody(true);
    }

    /**
     * Walks the direct child elements once and ignores non-element nodes and unknown tags. When a
     * tag repeats, the later value wins, except href, which reparses the existing location.
     */
    public DownloadableFile(final otXmlElement element) {
        this();
        for (final otXmlNode node : element.GetChildren()) {
            final otXmlElement child = asType(node, otXmlElement.class);
            if (child != null) {
                if (child.IsTagNamed("type")) {
                    String typeText = child.GetText();
                    OTString newType = new OTString(typeText);
                    this.type = null;
                    this.type = newType;
                }
                else if (child.IsTagNamed("fileId")) {
                    String fileIdText = child.GetText();
                    OTString fileIdString = OTString.fromString(fileIdText);
                    long parsedFileId = fileIdString.toLong();
                    this.fileId = (int) parsedFileId;
                }
                else if (child.IsTagNamed("filename")) {
                    String filenameText = child.GetText();
                    // A name with a slash or backslash, or equal to . or .., is dropped, so
                    // createFile in the store folder later receives only a bare name.
                    if (isPlainFileName(filenameText)) {
                        OTString newFilename = new OTString(filenameText);
                        this.filename = null;
                        this.filename = newFilename;
                    }
                }
                else if (child.IsTagNamed("href")) {
                    String hrefText = child.GetText();
                    OTString href = OTString.fromString(hrefText);
                    // An empty href leaves location as it was.
                    final boolean hasHref = href.value.length() > 0;
                    if (hasHref) {
                        final UrlBuilder location = this.location;
                        final boolean noLocation = location == null;
                        // The first non-empty href creates the builder and later ones call parse
                        // on the same object, so anyone holding the location sees the change.
                        if (noLocation) {
                            final UrlBuilder newLocation = new UrlBuilder(href);
                            this.location = newLocation;
                        }
                        else {
                            location.parse(href);
                        }
                    }
                }
                else if (child.IsTagNamed("modified")) {
                    String modifiedText = child.GetText();
                    OTString modifiedString = OTString.fromString(modifiedText);
                    this.modified = StringUtil.parseLeadingLong(modifiedString.value);
                }
                else if (child.IsTagNamed("size")) {
                    String sizeText = child.GetText();
                    OTString sizeString = OTString.fromString(sizeText);
                    this.size = StringUtil.parseLeadingLong(sizeString.value);
                }
                else if (child.IsTagNamed("primaryProductId")) {
                    String primaryIdText = child.GetText();
                    OTString primaryIdString = OTString.fromString(primaryIdText);
                    this.primaryProductId = primaryIdString.toLong();
                }
                else if (child.IsTagNamed("planTemplateId")) {
                    String planIdText = child.GetText();
                    OTString planIdString = OTString.fromString(planIdText);
                    this.planTemplateId = planIdString.toLong();
                }
                else if (child.IsTagNamed("userId")) {
                    String userIdText = child.GetText();
                    OTString userIdString = OTString.fromString(userIdText);
                    // A non-numeric userId leaves customerStore as it was, so the common folder or
                    // an earlier value stays in effect.
                    boolean numeric = Base64Codec.isNumeric(userIdString);
                    if (numeric) {
                        long userId = StringUtil.parseLeadingLong(userIdString.value);
                        final FolderEntry librariesFolder = AppFolders.getLibrariesFolder();
                        // For userId 42 this names the folder customer_42 inside the libraries
                        // folder.
                        OTString customerFolderName = OTString.format("customer_%1$d", userId);
                        final FolderEntry customerFolder = librariesFolder.getFolder(customerFolderName.value, 3);
                        this.customerStore = null;
                        this.customerStore = customerFolder;
                    }
                }
                else if (child.IsTagNamed("httpMethod")) {
                    String methodText = child.GetText();
                    OTString newMethod = new OTString(methodText);
                    this.httpMethod = newMethod;
                }
            }
        }
        // Checked after the loop, so the reading plans folder wins over any userId folder
        // whichever element came first.
        OTString type = this.type;
        if ((type != null)) {
            String option = "readingPlanTemplate";
            boolean hasReadingPlanTemplateOption = type.containsOption(option, true);
            if (hasReadingPlanTemplateOption) {
                this.customerStore = null;
                this.customerStore = AppFolders.getReadingPlansFolder();
            }
        }
    }

    /**
     * Copies the listed fields by reference into a new object that has its own lock; location,
     * progress, store and strings are shared with the source.
     */
    public DownloadableFile(final DownloadableFile source) {
        this();
        this.location = source.location;
        this.progress = source.progress;
        this.customerStore = source.customerStore;
        this.filename = source.filename;
        this.flagged = source.flagged;
        this.state = source.state;
        this.fileId = source.fileId;
        this.primaryProductId = source.primaryProductId;
        this.type = source.type;
        this.modified = source.modified;
        this.downloadedBytes = source.downloadedBytes;
        this.size = source.size;
        this.startTime = source.startTime;
        this.httpMethod = source.httpMethod;
    }

    // methods
    private static boolean isPlainFileName(final String name) {
        return name != null
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    public final UrlBuilder getLocation() {
        synchronized (this.lock) {
            return this.location;
        }
    }

    public final FormUrlEncodedBody getProgress() {
        synchronized (this.lock) {
            return this.progress;
        }
    }

    public final OTString getFilename() {
        synchronized (this.lock) {
            return this.filename;
        }
    }

    /**
     * A file with neither a customer nor a reading-plan folder is stored in the common folder.
     */
    public final FolderEntry getStore() {
        synchronized (this.lock) {
            FolderEntry store = this.customerStore;
            if (store == null) {
                store = AppFolders.getCommonFolder();
            }
            return store;
        }
    }

    public final OTString getType() {
        synchronized (this.lock) {
            return this.type;
        }
    }

    public final OTString getHttpMethod() {
        synchronized (this.lock) {
            return this.httpMethod;
        }
    }

    /**
     * A null or empty type gives false without calling endsWithWithCase.
     */
    public final boolean isCoverImage() {
        synchronized (this.lock) {
            boolean flag = false;
            final OTString currentType = this.type;
            if (currentType != null && currentType.value.length() > 0) {
                flag = this.type.endsWithWithCase("coverImage", true);
            }
            return flag;
        }
    }

    public final long getModified() {
        synchronized (this.lock) {
            return this.modified;
        }
    }

    public final long getDownloadedBytes() {
        synchronized (this.lock) {
            return this.downloadedBytes;
        }
    }

    public final void setDownloadedBytes(final long bytes) {
        synchronized (this.lock) {
            this.downloadedBytes = bytes;
        }
    }

    public final long getSize() {
        synchronized (this.lock) {
            return this.size;
        }
    }

    /**
     * Integer percent with truncation: 250 of 1000 bytes gives 25, and 999 of 1000 gives 99. A
     * zero size or no bytes yet gives 0, which also avoids a division by zero, and more bytes than
     * size is capped at 100.
     */
    public final int getPercentComplete() {
        synchronized (this.lock) {
            final boolean hasProgress = (this.downloadedBytes >= 1L) && (this.size != 0L);
            if (hasProgress) {
                if ((this.downloadedBytes > this.size)) {
                    return 100;
                }
                else {
                    long percent = (this.downloadedBytes * 100L / this.size);
                    return (int) percent;
                }
            }
            return 0;
        }
    }

    public final void setState(final int state) {
        synchronized (this.lock) {
            this.state = state;
        }
    }

    public final long getPrimaryProductId() {
        synchronized (this.lock) {
            return this.primaryProductId;
        }
    }

    public final void setPrimaryProductId(final long id) {
        synchronized (this.lock) {
            this.primaryProductId = id;
        }
    }

    public final int getState() {
        synchronized (this.lock) {
            return this.state;
        }
    }

    public final OTString getStatusText() {
        synchronized (this.lock) {
            // The fields are read once under the lock so the whole text reflects one moment.
            final int currentState = this.state;
            final long downloadedBytes = this.downloadedBytes;
            final long size = this.size;
            final long starttime = this.startTime;
            String statusText;
            switch (currentState) {
            case 0:
                statusText = Localizer.localize("library_not_downloaded");
                break;
            case 5:
                statusText = Localizer.localize("library_canceled");
                break;
            case 3:
                statusText = Localizer.localize("library_downloaded");
                break;
            case 4:
                statusText = Localizer.localize("library_failed");
                break;
            case 1:
                statusText = Localizer.localize("library_pending");
                break;

            case 2: {
                final MutableString text = new MutableString();
                // Below 1024 bytes both counts are shown raw, below 0x100000 (1 MiB) in KB with
                // one decimal, and otherwise in MB. For example, 2,097,152 of 5,000,000 bytes
                // reads 2.0, the MB label, then 4.8.
                if (size < 1024L) {
                    text.appendTemplate(Localizer.localize("library_XlldX_bytes_of_XlldX"),
                                        downloadedBytes, size);
                }
                else if (size < 0x100000L) {
                    text.appendDouble(downloadedBytes / 1024.0, 1);
                    text.appendString(" ");
                    text.appendString(Localizer.localize("library_kb_of"));
                    text.appendString(" ");
                    text.appendDouble(size / 1024.0, 1);
                }
                else {
                    text.appendDouble(downloadedBytes / 1048576.0, 1);
                    text.appendString(" ");
                    text.appendString(Localizer.localize("library_mb_of"));
                    text.appendString(" ");
                    text.appendDouble(size / 1048576.0, 1);
                }

                // estimate the remaining time once enough has been downloaded
                final boolean canEstimate = (starttime > 0L) && (downloadedBytes > 51200L) &&
                                            (downloadedBytes >= (size * 0.1));
                // Requires a start time, more than 51200 bytes and at least a tenth of the size;
                // until then no time text is appended.
                if (canEstimate) {
                    text.appendString(" - ");
                    final otDevice device = otDevice.getInstance();
                    // Rate is bytes per millisecond since startTime, and remaining bytes divided
                    // by it and by 1000 give seconds. For example, 1,000,000 bytes after 10,000 ms
                    // is 100 bytes/ms, so 4,000,000 remaining bytes give 40 seconds.
                    final double rate = downloadedBytes / (double)(device.getCurrentTimeMillis() - starttime);
                    final long remainbytes = (size - downloadedBytes);
                    int secondsleft = (int)(remainbytes / rate / 1000.0);
                    if (secondsleft > 3600) {
                        text.appendString(Localizer.localize("library_over_1_hour_remaining"));
                    }
                    else if (secondsleft > 2700) {
                        text.appendString(Localizer.localize("library_45_to_60_minutes_rem"));
                    }
                    else if (secondsleft > 1800) {
                        text.appendString(Localizer.localize("library_30_to_45_minutes_rem"));
                    }
                    else if (secondsleft > 960) {
                        text.appendString(Localizer.localize("library_15_to_30_minutes_rem"));
                    }
                    else {
                        // For example, 40 seconds gives 0 whole minutes with 40 left over, which
                        // rounds up to 1 and selects the one-minute text. 25 seconds stays at 0
                        // and selects the under-a-minute text.
                        final int minutes = secondsleft / 60;
                        int minleft = minutes;
                        // round to the nearest minute
                        if (secondsleft - minutes * 60 > 30) {
                            minleft = minutes + 1;
                        }

                        if (minleft > 1) {
                            final String localeTemplate = Localizer.localize("library_about_XdX_minutes_rem");
                            text.appendTemplate(localeTemplate, new Object[]{ Integer.valueOf(minleft) });
                        }
                        else if (minleft == 1) {
                            text.appendString(Localizer.localize("library_about_1_minute_remaining"));
                        }
                        else {
                            text.appendString(Localizer.localize("library_less_than_1_minute_rem"));
                        }
                    }
                }

                statusText = text.buffer.toString();
                break;
            }

            default:
                statusText = Localizer.localize("library_unknown");
                break;
            }

            return OTString.fromString(statusText);
        }
    }

    /**
     * A manifest-typed file always counts as missing. Otherwise the file is missing when
     * createFile yields null for both the plain and the encoded name, or when its .mod companion
     * is absent or holds a stamp other than modified. With no stamp or no name it counts as
     * present.
     */
    public final boolean isMissing() {
        synchronized (this.lock) {
            if ((this.type != null)) {
                final boolean isManifestType = this.type.containsOption("manifest", true);
                if (isManifestType) {
                    return true;
                }
            }

            final boolean result;
            if ((this.modified > 0L) && (this.filename != null)) {
                // getStore takes the same lock again, which a reentrant Java monitor allows.
                final FolderEntry store = this.getStore();

                // Two separate encodings of the name: altname later gets the .mod suffix, and
                // altname2 may be rewritten for the fallback lookup.
                final MutableString altname = this.filename.getEncoding();
                final MutableString altname2 = this.filename.getEncoding();

                FileEntry file = store.createFile(this.filename.value);
                FileEntry altFile = store.createFile(altname2.buffer.toString());

                if ((altFile == null)) {
                    // Second try, with .otpub replaced by _otPub in the encoded name.
                    altname2.replaceRegex(".otpub", "_otPub", false);
                    altFile = store.createFile(altname2.buffer.toString());
                }

                if ((file == null) && (altFile == null)) {
                    return true;
                }
                else {
                    // Only a name with a dot after its first character gets the .mod companion
                    // check; otherwise an existing file is enough.
                    final boolean hasExtension = altname.lastIndexOf('.') > 0;
                    if (hasExtension) {
                        altname.appendString(".mod");
                        final FileEntry modFile = store.createFile(altname.buffer.toString());
                        if ((modFile == null)) {
                            return true;
                        }
                        else {
                            // A stored stamp that differs from modified in either direction
                            // reports the file as missing.
                            result = (this.modified != Book.readLongFromFile(modFile));
                        }
                    }
                    else {
                        result = false;
                    }
                }
            }
            else {
                result = false;
            }
            return result;
        }
    }

    /**
     * Matches either a manifest type option, or a location whose query is manifest or
     * product_manifest together with a file name containing manifest.xml. A null location without
     * the type option gives false.
     */
    public final boolean isManifest() {
        if ((this.type != null)) {
            final boolean isManifestType = this.type.containsOption("manifest", true);
            if (isManifestType) {
                return true;
            }
        }

        final UrlBuilder location = this.getLocation();
        if (location == null) {
            return false;
        }
        final MutableString query = location.getQuery();
        return (query.isEqualTo("manifest") || query.isEqualTo("product_manifest")) && this.getFilename().containsOption("manifest.xml", true);
    }
}
