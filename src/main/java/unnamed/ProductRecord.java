/*
 * Builds a product description from one XML element. The constructor walks the child elements and
 * fills ids, names, type codes, an entitlement, DRM limits, and lists of files, authors,
 * categories and publishers, creating each list only when its first valid entry appears. Each
 * files/file child becomes a DownloadableFile parsed by that class's own constructor, and the
 * final product ids are passed to BundleProductResolver.register. The remaining methods work over
 * the file list: setFilesState pushes one state code to every file, hasOnlyReadingPlans checks
 * their types, and getProgressPercent combines their sizes and states into one percentage.
 */
package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

public class ProductRecord
extends ComparableObject
{
    // fields
    public CoverImage meta;

    /**
     * Set from the drm violationPolicy child; 0 when absent.
     */
    public int violationPolicy;
    /**
     * Set from the status child of drm/authorizedInstall; 0 when absent.
     */
    public int status;
    /**
     * -1 by default. The visibility element sets 0 only for the exact text hidden, and any other
     * text leaves it unchanged.
     */
    private int visibility;
    /**
     * 0 for unrecognized types, 1 for eText and 2 for audio; both names are matched ignoring case.
     */
    public int documentType;
    public OTString name;
    private OTString description;
    /**
     * Null until the first author with an id above zero and a last name is parsed.
     */
    public SortableList<ComparableObject> authors;
    /**
     * Null until a publisher element with both an id above zero and a name is parsed.
     */
    public SortableList<ComparableObject> publishers;
    public long primaryProductId;
    /**
     * Passed together with primaryProductId to BundleProductResolver.register at the end of
     * parsing; 0 when the element is absent.
     */
    public long containingProductId;
    /**
     * Taken from an identifier of the form template_id:<number>; stays 0 otherwise.
     */
    public long templateId;
    public OTString abbrName;
    /**
     * The resourceTypeFlags text split on the | character.
     */
    public PcList<OTString> resourceTypes;
    /**
     * Replaced by each timeLimited element; null when there is none.
     */
    public Entitlement license;
    public int trialPeriod;
    public int maxDevices;
    /**
     * Created on the first files/file child, with entries kept in XML order.
     */
    public SortableList<DownloadableFile> files;
    /**
     * Null until the first category with a storeId above zero and a name is parsed.
     */
    public SortableList<ComparableObject> categories;

    // constructors

    public ProductRecord() {
        this.violationPolicy = 0;
        this.status = 0;
        this.visibility = -1;
        this.documentType = 0;
        this.name = new OTString("");
        this.description = new OTString("");
    }

    /**
     * Each direct child element is matched by tag. Single-valued fields keep the last occurrence,
     * while authors, categories, publishers and files append one entry per valid child.
     */
    public ProductRecord(final otXmlElement element) {
        this();
        // Unlike the default constructor, an XML-built record keeps name null unless a name
        // element appears. The loop below never fills description, so it stays null.
        this.name = null;
        this.description = null;
        this.authors = null;
        this.publishers = null;
        for (final otXmlNode node : element.GetChildren()) {
            final otXmlElement child = asType(node, otXmlElement.class);
            if (child != null) {
                child.GetName();
                if (child.IsTagNamed("primaryProductId")) {
                    String primaryIdText = child.GetText();
                    OTString x_str_texttrimmed = OTString.fromString(primaryIdText);
                    long x_long_parseleadinglong = StringUtil.parseLeadingLong(x_str_texttrimmed.value);
                    long x_long_primaryproductid = x_long_parseleadinglong;
                    this.primaryProductId = x_long_primaryproductid;
                }
                else if (child.IsTagNamed("containingProductId")) {
                    String containingIdText = child.GetText();
                    OTString x_str_texttrimmed2 = OTString.fromString(containingIdText);
                    long x_long_parseleadinglong2 = StringUtil.parseLeadingLong(x_str_texttrimmed2.value);
                    long x_long_containingproductid = x_long_parseleadinglong2;
                    this.containingProductId = x_long_containingproductid;
                }
                else if (child.IsTagNamed("identifier")) {
                    String identifierText = child.GetText();
                    OTString x_str_texttrimmed3 = OTString.fromString(identifierText);
                    OTString x_str_rawidentifier = x_str_texttrimmed3;
                    OTString identifier = x_str_rawidentifier;
                    String prefix = "template_id:";
                    // For example, template_id:42 passes this check and yields templateId 42; any
                    // other identifier leaves templateId unchanged.
                    boolean hasPrefix = identifier.startsWithIgnoreCase(prefix, false);
                    if (hasPrefix) {
                        // skip the 12 characters of the "template_id:" prefix
                        OTString x_str_templateid = identifier.substring2(0xc, x_str_rawidentifier.value.length());
                        long x_long_parseleadinglong3 = StringUtil.parseLeadingLong(x_str_templateid.value);
                        long x_long_templateid = x_long_parseleadinglong3;
                        this.templateId = x_long_templateid;
                    }
                }
                else if (child.IsTagNamed("documentType")) {
                    String docTypeText = child.GetText();
                    String x_str_doctype = docTypeText;
                    String docType = x_str_doctype;
                    String eText = "eText";
                    // The identity test is only a fast path and the equalsIgnoreCase call decides,
                    // so eText, ETEXT and etext all give 1. The same pattern below uses
                    // case-sensitive equals.
                    boolean isEText = docType == eText;
                    if (!isEText) {
                        isEText = StringUtils.equalsIgnoreCase(docType, eText);
                    }
                    if (isEText) {
                        this.documentType = 1;
                    }
                    else {
                        String audio = "audio";
                        boolean isAudio = docType == audio;
                        if (!isAudio) {
                            isAudio = StringUtils.equalsIgnoreCase(docType, audio);
                        }
                        if (isAudio) {
                            this.documentType = 2;
                        }
                        else {
                            this.documentType = 0;
                        }
                    }
                }
                else if (child.IsTagNamed("visibility")) {
                    String visibilityText = child.GetText();
                    String x_str_visibility = visibilityText;
                    String visibilityValue = x_str_visibility;
                    String hidden = "hidden";
                    boolean isHidden = visibilityValue == hidden;
                    if (!isHidden) {
                        // This match is case-sensitive, so Hidden leaves visibility at -1.
                        isHidden = StringUtils.equals(visibilityValue, hidden);
                    }
                    if (isHidden) {
                        this.visibility = 0;
                    }
                }
                else if (child.IsTagNamed("name")) {
                    String nameText = child.GetText();
                    OTString x_str_raw_name = new OTString(nameText);
                    this.name = null;
                    this.name = x_str_raw_name;
                }
                else if (child.IsTagNamed("abbrName")) {
                    String abbrNameText = child.GetText();
                    OTString x_str_abbrname = new OTString(abbrNameText);
                    this.abbrName = null;
                    this.abbrName = x_str_abbrname;
                }
                else if (child.IsTagNamed("resourceTypeFlags")) {
                    String flagsText = child.GetText();
                    String x_str_contenttype = flagsText;
                    // For example, the text a|b becomes a two-element list holding a and b.
                    final PcList<OTString> flags = OTString.fromString(x_str_contenttype).splitChar('|');
                    this.resourceTypes = null;
                    this.resourceTypes = flags;
                }
                else if (child.IsTagNamed("timeLimited")) {
                    // A missing expires element, or the text never, leaves expires null. isTrial
                    // is true only for the exact text trial, and the entitlement is built from
                    // both after all children are read.
                    DateValue expires = null;
                    boolean isTrial = false;
                    for (final otXmlNode timeNode : child.GetChildren()) {
                        final otXmlElement timeElement = asType(timeNode, otXmlElement.class);
                        if (timeElement != null) {
                            if (timeElement.IsTagNamed("expires")) {
                                String expiresText = timeElement.GetText();
                                String never = "never";
                                boolean isNever = expiresText == never;
                                if (!isNever) {
                                    isNever = StringUtils.equals(expiresText, never);
                                }
                                if (!isNever) {
                                    expires = new DateValue(expiresText);
                                }
                            }
                            else if (timeElement.IsTagNamed("type")) {
                                isTrial = timeElement.GetText() == "trial"
                                        || StringUtils.equals(timeElement.GetText(), "trial");
                            }
                        }
                    }
                    // A timeLimited element with no children still yields an entitlement with a
                    // null expiry and no trial.
                    final Entitlement entitlement = new Entitlement(expires, isTrial);
                    this.license = entitlement;
                }
                else if (child.IsTagNamed("drm")) {
                    // Each recognized child sets one int field through toLong, and unmatched tags
                    // are skipped. Under authorizedInstall only status children count, and the
                    // last one wins.
                    for (final otXmlNode xmlNode : child.GetChildren()) {
                        final otXmlElement xmlElement = asType(xmlNode, otXmlElement.class);
                        if (xmlElement != null) {
                            String tagName = xmlElement.GetName();
                            String x_str_tagname = tagName;
                            String drmTag = x_str_tagname;
                            String maxDevicesTag = "maxDevices";
                            boolean isMaxDevices = drmTag == maxDevicesTag;
                            if (!isMaxDevices) {
                                isMaxDevices = StringUtils.equals(drmTag, maxDevicesTag);
                            }
                            if (isMaxDevices) {
                                this.maxDevices = OTString.fromString(xmlElement.GetText()).toLong();
                            }
                            else {
                                String violationPolicyTag = "violationPolicy";
                                boolean isViolationPolicy = drmTag == violationPolicyTag;
                                if (!isViolationPolicy) {
                                    isViolationPolicy = StringUtils.equals(drmTag, violationPolicyTag);
                                }
                                if (isViolationPolicy) {
                                    this.violationPolicy = OTString.fromString(xmlElement.GetText()).toLong();
                                }
                                else {
                                    String trialPeriodTag = "trialPeriod";
                                    boolean isTrialPeriod = drmTag == trialPeriodTag;
                                    if (!isTrialPeriod) {
                                        isTrialPeriod = StringUtils.equals(drmTag, trialPeriodTag);
                                    }
                                    if (isTrialPeriod) {
                                        this.trialPeriod = OTString.fromString(xmlElement.GetText()).toLong();
                                    }
                                    else {
                                        String authorizedInstallTag = "authorizedInstall";
                                        boolean isAuthorizedInstall = drmTag == authorizedInstallTag;
                                        if (!isAuthorizedInstall) {
                                            isAuthorizedInstall = StringUtils.equals(drmTag, authorizedInstallTag);
                                        }
                                        if (isAuthorizedInstall) {
                                            for (final otXmlNode installNode : xmlElement.GetChildren()) {
                                                final otXmlElement installElement = asType(installNode, otXmlElement.class);
                                                if (installElement != null) {
                                                    String installTagName = installElement.GetName();
                                                    String x_str_tagname2 = installTagName;
                                                    String installTag = x_str_tagname2;
                                                    String statusTag = "status";
                                                    boolean isStatus = installTag == statusTag;
                                                    if (!isStatus) {
                                                        isStatus = StringUtils.equals(installTag, statusTag);
                                                    }
                                                    if (isStatus) {
                                                        this.status = OTString.fromString(installElement.GetText()).toLong();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else if (child.IsTagNamed("files")) {
                    for (final otXmlNode fileNode : child.GetChildren()) {
                        final otXmlElement fileElement = asType(fileNode, otXmlElement.class);
                        if (fileElement != null) {
                            String fileTagName = fileElement.GetName();
                            String x_str_filetag = fileTagName;
                            String fileTag = x_str_filetag;
                            String fileTagExpected = "file";
                            boolean isFile = fileTag == fileTagExpected;
                            if (!isFile) {
                                isFile = StringUtils.equals(fileTag, fileTagExpected);
                            }
                            if (isFile) {
                                // The child element is parsed by DownloadableFile itself, which
                                // also chooses the file's store folder from its userId and type.
                                final DownloadableFile x_otdwn_file = new DownloadableFile(fileElement);
                                if (this.files == null) {
                                    this.files = new SortableList<DownloadableFile>();
                                }
                                this.files.add(x_otdwn_file);
                            }
                        }
                    }
                }
                else {
                    final boolean isAuthors = child.IsTagNamed("authors");
                    // Declared per top-level child, so each publisher element starts again from -1
                    // and must carry its own id.
                    long publisherId = -1L;
                    if (isAuthors) {
                        for (final otXmlNode xmlNode : child.GetChildren()) {
                            final otXmlElement xmlElement = asType(xmlNode, otXmlElement.class);
                            if (xmlElement != null) {
                                String authorTag = xmlElement.GetName();
                                String authorTagExpected = "author";
                                boolean isAuthor = authorTag == authorTagExpected;
                                if (!isAuthor) {
                                    isAuthor = StringUtils.equals(authorTag, authorTagExpected);
                                }
                                if (isAuthor) {
                                    // Reset for every author, so values from one author never
                                    // carry over to the next.
                                    OTString lastName = null;
                                    OTString firstName = null;
                                    long authorId = -1L;
                                    for (final otXmlNode authorNode : xmlElement.GetChildren()) {
                                        final otXmlElement el = asType(authorNode, otXmlElement.class);
                                        if (el != null) {
                                            String x_str_xmlname = el.GetName();
                                            String idTag = "id";
                                            boolean isId = x_str_xmlname == idTag;
                                            if (!isId) {
                                                isId = StringUtils.equals(x_str_xmlname, idTag);
                                            }
                                            if (isId) {
                                                String idText = el.GetText();
                                                OTString x_str_id = OTString.fromString(idText);
                                                long x_long_parseleadinglong4 = StringUtil.parseLeadingLong(x_str_id.value);
                                                authorId = x_long_parseleadinglong4;
                                            }
                                            else {
                                                String firstNameTag = "firstName";
                                                boolean isFirstName = x_str_xmlname == firstNameTag;
                                                if (!isFirstName) {
                                                    isFirstName = StringUtils.equals(x_str_xmlname, firstNameTag);
                                                }
                                                if (isFirstName) {
                                                    String firstNameText = el.GetText();
                                                    OTString x_str_firstname = OTString.fromString(firstNameText);
                                                    firstName = x_str_firstname;
                                                }
                                                else {
                                                    String lastNameTag = "lastName";
                                                    boolean isLastName = x_str_xmlname == lastNameTag;
                                                    if (!isLastName) {
                                                        isLastName = StringUtils.equals(x_str_xmlname, lastNameTag);
                                                    }
                                                    if (isLastName) {
                                                        String lastNameText = el.GetText();
                                                        OTString x_str_lastname = OTString.fromString(lastNameText);
                                                        lastName = x_str_lastname;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // An author without both an id above zero and a last name is
                                    // dropped; the first name is optional.
                                    if (authorId > 0L && lastName != null) {
                                        final LibraryAuthor author = new LibraryAuthor();
                                        author.SetObjectIdForUnmanagedObject(authorId);
                                        final OTString x_str_lastname2 = lastName;
                                        // Names are stored under the column names last_name and
                                        // first_name.
                                        author.putStringAtColumnNamed("last_name", x_str_lastname2);
                                        if (firstName != null) {
                                            final OTString x_str_firstname2 = firstName;
                                            author.putStringAtColumnNamed("first_name", x_str_firstname2);
                                        }
                                        if (this.authors == null) {
                                            this.authors = new SortableList<ComparableObject>();
                                        }
                                        this.authors.add((ComparableObject)author);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        final boolean isCategories = child.IsTagNamed("categories");
                        if (isCategories) {
                            for (final otXmlNode xmlNode : child.GetChildren()) {
                                final otXmlElement xmlElement = asType(xmlNode, otXmlElement.class);
                                if (xmlElement != null) {
                                    String categoryTag = xmlElement.GetName();
                                    String categoryTagExpected = "category";
                                    boolean isCategory = categoryTag == categoryTagExpected;
                                    if (!isCategory) {
                                        isCategory = StringUtils.equals(categoryTag, categoryTagExpected);
                                    }
                                    if (isCategory) {
                                        // Reset for every category. Both a storeId above zero and
                                        // a name are required, or the category is dropped.
                                        long storeId = -1L;
                                        OTString catName = null;
                                        for (final otXmlNode categoryNode : xmlElement.GetChildren()) {
                                            final otXmlElement categoryElement = asType(categoryNode, otXmlElement.class);
                                            if (categoryElement != null) {
                                                categoryElement.GetName();
                                                boolean matched = categoryElement.IsTagNamed("storeId");
                                                if (matched) {
                                                    String storeIdText = categoryElement.GetText();
                                                    OTString x_str_storeid = OTString.fromString(storeIdText);
                                                    long x_long_parseleadinglong6 = StringUtil.parseLeadingLong(x_str_storeid.value);
                                                    storeId = x_long_parseleadinglong6;
                                                }
                                                else {
                                                    matched = categoryElement.IsTagNamed("name");
                                                    if (matched) {
                                                        String catNameText = categoryElement.GetText();
                                                        OTString x_str_catname = OTString.fromString(catNameText);
                                                        catName = x_str_catname;
                                                    }
                                                }
                                            }
                                        }
                                        if (storeId > 0L && catName != null) {
                                            final LibraryCategory2 libraryCategory = new LibraryCategory2();
                                            libraryCategory.SetObjectIdForUnmanagedObject(storeId);
                                            // The category takes its id from storeId and its title
                                            // from name.
                                            libraryCategory.setTitle(catName);
                                            if (this.categories == null) {
                                                this.categories = new SortableList<ComparableObject>();
                                            }
                                            this.categories.add((ComparableObject)libraryCategory);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            final boolean isPublisher = child.IsTagNamed("publisher");
                            if (isPublisher) {
                                // Only the last name and id inside the element are kept, so one
                                // publisher element yields at most one publisher.
                                OTString pubName = null;
                                for (final otXmlNode publisherNode : child.GetChildren()) {
                                    final otXmlElement xmlElement2 = asType(publisherNode, otXmlElement.class);
                                    if (xmlElement2 != null) {
                                        xmlElement2.GetName();
                                        boolean matched = xmlElement2.IsTagNamed("name");
                                        if (matched) {
                                            String pubNameText = xmlElement2.GetText();
                                            OTString x_str_pubname = OTString.fromString(pubNameText);
                                            pubName = x_str_pubname;
                                        }
                                        else {
                                            matched = xmlElement2.IsTagNamed("id");
                                            if (matched) {
                                                String pubIdText = xmlElement2.GetText();
                                                OTString x_str_id2 = OTString.fromString(pubIdText);
                                                long x_long_parseleadinglong7 = StringUtil.parseLeadingLong(x_str_id2.value);
                                                publisherId = x_long_parseleadinglong7;
                                            }
                                        }
                                    }
                                }
                                if (publisherId > 0L && pubName != null) {
                                    final Publisher publisher = new Publisher();
                                    publisher.SetObjectIdForUnmanagedObject(publisherId);
                                    final OTString x_str_pubname2 = pubName;
                                    publisher.putStringAtColumnNamed("name", x_str_pubname2);
                                    if (this.publishers == null) {
                                        this.publishers = new SortableList<ComparableObject>();
                                    }
                                    this.publishers.add((ComparableObject)publisher);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs once after all children are read, so it sees the final ids, which are 0 when their
        // elements are absent.
        BundleProductResolver.register(this.primaryProductId, this.containingProductId);
    }

    // methods

    public final boolean hasOnlyReadingPlans() {
        SortableList<DownloadableFile> files = this.files;
        if (files != null) {
            if ((files.size() == 0)) return false;
        }
        else {
            return false;
        }
        int size = this.files.size();
        for (int i = 0; i < size; ++i)
        {
            DownloadableFile entityAsType = asType(this.files.getAt(i), DownloadableFile.class);
            DownloadableFile f = entityAsType;
            OTString type = f.getType();
            String option = "readingPlanTemplate";
            boolean containsOption = type.containsOption(option, true);
            // Returns at the first file whose type lacks the option.
            if (!containsOption) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the list itself, or null when no file was parsed.
     */
    public final PcList<DownloadableFile> getFiles() {
        return files;
    }

    public final long getPrimaryProductId() {
        return primaryProductId;
    }

    /**
     * Sets each file's state under that file's own lock; does nothing when there are no files.
     */
    public final void setFilesState(int state) {
        SortableList<DownloadableFile> files = this.files;
        if ((files != null) && files.size() > 0)
            for (int i = 0, count = files.size(); i < count; ++i)
                files.getAt(i).setState(state);
    }

    /**
     * Maps product_id to productIds and template_id to templateIds. Any other value, including a
     * different letter case, maps to docIds.
     */
    public static OTString keyForIdType(OTString idType) {
        String t = idType.value;
        String prodIdStr = "product_id";
        if ((t == prodIdStr) || StringUtils.equals(t, prodIdStr))
            return OTString.fromString("productIds");
        prodIdStr = "template_id";
        if ((t == prodIdStr) || StringUtils.equals(t, prodIdStr))
            return OTString.fromString("templateIds");
        return OTString.fromString("docIds");
    }

    /**
     * Makes three passes over the files: total size, bytes done, and the finished and started
     * flags. Entries for which asType gives null add nothing to the sums.
     */
    public final int getProgressPercent() {
        long totalSize = 0L;
        final SortableList<DownloadableFile> files = this.files;
        if (files != null && files.size() > 0) {
            for (int count = files.size(), j = 0; j < count; ++j) {
                final DownloadableFile f = asType(files.getAt(j), DownloadableFile.class);
                if (f != null) {
                    totalSize += f.getSize();
                }
            }
        }
        // A downloaded file (state 3) counts its full size, a file in progress (state 2) counts
        // its received bytes, and all others count nothing.
        long doneSize = 0;
        if (files != null && files.size() > 0) {
            for (int count = files.size(), i = 0; i < count; ++i) {
                final DownloadableFile f = asType(files.getAt(i), DownloadableFile.class);
                if (f != null) {
                    final int state = f.getState();
                    if (state == 3) {
                        doneSize += f.getSize();
                    }
                    else if (state == 2) {
                        doneSize += f.getDownloadedBytes();
                    }
                }
            }
        }
        double progress = doneSize;
        // finished stays true only if every non-null file is in state 3, so a null or empty list
        // also counts as finished. started is set by any file in state 2.
        boolean finished = true;
        boolean started = false;
        if (files != null && files.size() > 0) {
            for (int count = files.size(), k = 0; k < count; ++k) {
                final DownloadableFile f = files.getAt(k);
                if (f != null) {
                    final int state = f.getState();
                    if (state == 2) {
                        started = true;
                    }
                    if (state != 3) {
                        finished = false;
                    }
                }
            }
        }
        // For example, a downloaded 1000-byte file plus a 3000-byte file with 1000 bytes received
        // gives 2000 of 4000, so 50. With no file in state 2 and not all finished the result is 0,
        // and when all are finished it is 100.
        return (int)(((!finished && started) ? (progress / (double)totalSize) : (finished ? 1.0 : 0.0)) * 100.0);
    }
}
