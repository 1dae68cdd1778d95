/*
 * Reads a publication's package document. findOpfPath locates the OPF through
 * META-INF/container.xml or a default path, readEntry pulls its bytes from the SettingsSource, and
 * parse builds a namespace-unaware DOM with external entities and DTD loading switched off where
 * the parser allows. loadPublication then walks the metadata, manifest, spines and guide into an
 * EpubPublication. Metadata is kept as strings and string lists in PackageMetadata, whose getters
 * parse them when called. Failures surface as otException, which readPublication turns into null.
 */
package unnamed;

import core.otFoundation.exception.otException;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the package document (OPF) of a publication: META-INF/container.xml names it, and its
 * metadata, manifest, spines and guide become an EpubPublication.
 */
public final class EpubPackageReader
{
    /**
     * No instances; every member called from outside is static.
     */
    private EpubPackageReader() { }

    private static final String CONTAINER_PATH = "META-INF/container.xml";
    /**
     * Used only when there is no container, or none of its rootfiles has a non-empty full-path.
     */
    private static final String DEFAULT_OPF_PATH = "OEBPS/content.opf";

    /**
     * The path of the package document inside the publication, from the first rootfile of
     * META-INF/container.xml. Without a container the usual "OEBPS/content.opf" is taken when it
     * is there.
     */
    public static String findOpfPath(SettingsSource source)
    {
        if (source == null)
            throw new otException("No publication source");
        // A container whose rootfiles all lack full-path falls through to the default path check
        // below.
        if (source.hasEntry(CONTAINER_PATH)) {
            Document container = parse(readEntry(source, CONTAINER_PATH), CONTAINER_PATH);
            NodeList rootfiles = container.getElementsByTagName("rootfile");
            for (int i = 0; i < rootfiles.getLength(); i++) {
                String path = ((Element) rootfiles.item(i)).getAttribute("full-path");
                // DOM getAttribute gives "" for a missing attribute, so the length test is what
                // skips rootfiles without full-path.
                if (path != null && path.length() > 0)
                    return path;
            }
        }
        if (source.hasEntry(DEFAULT_OPF_PATH))
            return DEFAULT_OPF_PATH;
        // Reached when neither the container nor the default path yields a package document.
        throw new otException(String.format("No package document in %1$s", source.getTag()));
    }

    /**
     * Parses the publication's package document. Throws otException when it cannot be read.
     */
    public static EpubPublication loadPublication(SettingsSource source)
    {
        String opfPath = findOpfPath(source);
        // The OPF path is passed to parse only for error messages; it is also set on the book
        // below, where EpubPublication resolves relative manifest hrefs against its directory.
        Document opf = parse(readEntry(source, opfPath), opfPath);
        Element root = opf.getDocumentElement();

        PackageMetadata metadata = new PackageMetadata();
        // firstChild compares local names too, so a prefixed "opf:metadata" is found as well.
        Element metadataElement = firstChild(root, "metadata");
        if (metadataElement != null)
            readMetadata(metadataElement, metadata);

        DefaultValueMap<String, TextSource> entries = new DefaultValueMap<String, TextSource>(TextSource.class);
        Element manifest = firstChild(root, "manifest");
        if (manifest != null) {
            for (Element item : children(manifest, "item")) {
                String id = item.getAttribute("id");
                ManifestItem2 entry = new ManifestItem2(id, item.getAttribute("href"), item.getAttribute("media-type"));
                // fallback and properties are copied only when present, so an absent attribute
                // leaves no key rather than an empty value.
                if (item.hasAttribute("fallback"))
                    entry.attributes.put2("fallback", item.getAttribute("fallback"));
                if (item.hasAttribute("properties"))
                    entry.attributes.put2("properties", item.getAttribute("properties"));
                entries.put2(id, entry);
            }
        }

        // Pages of every spine in document order; each page knows the id of its spine.
        TypedList<NodeRef> pages = new TypedList<NodeRef>(NodeRef.class);
        SpinePage previous = null;
        for (Element spine : children(root, "spine")) {
            // A spine without an id gets "main".
            String spineId = spine.hasAttribute("id") ? spine.getAttribute("id") : "main";
            // HashMap put overwrites, so when several spines carry toc the last one's value is
            // kept.
            if (spine.hasAttribute("toc"))
                metadata.put("toc_item_id", spine.getAttribute("toc")); // the NCX's manifest id
            for (Element itemref : children(spine, "itemref")) {
                // An itemref may name its spine itself ("spineid").
                String pageSpineId = itemref.hasAttribute("spineid") ? itemref.getAttribute("spineid") : spineId;
                // The first argument is the number of pages already appended from every spine,
                // i.e. the page's position across all spines: after a spine of three itemrefs, the
                // next spine's first page gets 3.
                SpinePage page = new SpinePage(pages.Length(), itemref.getAttribute("idref"), pageSpineId);
                // previous is not reset between spines, so the last page of one spine links to the
                // first page of the next.
                if (previous != null) {
                    previous.next = page;
                    page.previous = previous;
                }
                pages.Append(page);
                previous = page;
            }
        }

        DefaultValueMap<String, ItemInfo> guide = new DefaultValueMap<String, ItemInfo>(ItemInfo.class);
        Element guideElement = firstChild(root, "guide");
        if (guideElement != null) {
            for (Element reference : children(guideElement, "reference")) {
                String type = reference.getAttribute("type");
                // Guide references are keyed by their type attribute.
                guide.put2(type, new GuideReference(type, reference.getAttribute("title"), reference.getAttribute("href")));
            }
        }

        EpubPublication book = new EpubPublication(metadata, entries, pages.ToArray(), guide);
        book.setPath(opfPath);
        return book;
    }

    /**
     * As loadPublication, but a publication that cannot be read gives null.
     */
    public static EpubPublication readPublication(SettingsSource source)
    {
        try {
            // Errors from a null source, a missing entry, a short read or bad XML all arrive here
            // as otException.
            return loadPublication(source);
        }
        catch (otException e) {
            return null;
        }
    }

    // -------------------------------------------------------------------------

    private static void readMetadata(Element metadataElement, PackageMetadata metadata)
    {
        for (Element e : children(metadataElement, null)) {
            String tag = e.getTagName();
            // Unprefixed names other than meta get "dc:", so "title" and "dc:title" are handled
            // alike; names with another prefix are left as written.
            if (tag.indexOf(':') < 0 && !tag.equals("meta"))
                tag = "dc:" + tag; // Dublin Core elements written with a default namespace
            String text = e.getTextContent() == null ? "" : e.getTextContent().trim();
            if (tag.equals("dc:identifier")) {
                // The attribute is looked up by its literal prefixed name because the parser is
                // namespace-unaware; identifiers of any other scheme are ignored. Text without a
                // colon is kept whole, since lastIndexOf gives -1 and substring starts at 0.
                if ("ot_productid".equalsIgnoreCase(e.getAttribute("opf:scheme"))) {
                    // "urn:ot_productid:1234" gives 1234
                    metadata.put("product_id", text.substring(text.lastIndexOf(':') + 1));
                }
            }
            else if (tag.equals("dc:title")) {
                // Single-valued keys overwrite, so with two dc:title elements the later one is
                // kept.
                metadata.put("title", text);
            }
            else if (tag.equals("dc:language")) {
                metadata.put("language", text);
            }
            else if (tag.equals("dc:publisher")) {
                metadata.put("publisher_name", text);
            }
            else if (tag.equals("dc:rights")) {
                metadata.put("copyright", text);
            }
            else if (tag.equals("dc:subject")) {
                // Subjects and resource types accumulate into lists in document order instead of
                // overwriting.
                metadata.add("category", text);
            }
            else if (tag.equals("dc:resourceType")) {
                metadata.add("resource_type", text);
            }
            else if (tag.equals("dc:creator")) {
                ResourceMap creator = new ResourceMap(text);
                // Every attribute of the creator element, prefix included, is copied as a name and
                // value pair into the map built from its text.
                NamedNodeMapAttributes.copy(e, creator);
                metadata.creators.Append(creator);
            }
            else if (tag.equals("otdc:buildtimestamp")) {
                metadata.put("build_time_stamp", text);
            }
            else if (tag.startsWith("otdc:")) {
                // Other otdc: elements are stored under their name without the prefix:
                // "otdc:min_api_level" becomes "min_api_level", which getPageCount reads.
                metadata.put(tag.substring(5), text);
            }
            else if (tag.equals("meta")) {
                String property = e.getAttribute("property");
                if (property != null && property.startsWith("ot:")) {
                    // "ot:strongsDictionaryId" is stored as "strongs_dictionary_id"
                    String key = property.substring(3).replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
                    // An all-lowercase "ot:abbrtitle" has no capital to split, so it is mapped
                    // explicitly to the same "abbr_title" key that "ot:abbrTitle" yields.
                    metadata.put(key.equals("abbrtitle") ? "abbr_title" : key, text);
                }
                else if (e.hasAttribute("name")) {
                    // A missing content attribute is stored as "", since getAttribute does not
                    // return null here.
                    metadata.put(e.getAttribute("name"), e.getAttribute("content"));
                }
            }
        }
    }

    /** Copies an element's attributes into a creator's properties. */
    private static final class NamedNodeMapAttributes
    {
        static void copy(Element e, ResourceMap target)
        {
            org.w3c.dom.NamedNodeMap attributes = e.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                Node a = attributes.item(i);
                target.put(OTString.fromString(a.getNodeName()), OTString.fromString(a.getNodeValue()));
            }
        }
    }

    private static byte[] readEntry(SettingsSource source, String path)
    {
        RandomAccessStream stream = source.findEntry(path);
        if (stream == null)
            throw new otException(String.format("Missing entry %1$s in %2$s", path, source.getTag()));
        try {
            // The stream is opened only when not already open; it is disposed in the finally block
            // either way.
            if (!stream.IsOpen())
                stream.OpenReadonly();
            int length = stream.Length();
            // A negative length gives an empty array, which parse then rejects as not well-formed
            // XML.
            byte[] data = new byte[Math.max(length, 0)];
            int done = 0;
            while (done < data.length) {
                int n = stream.Read(data, done, data.length - done);
                // A read of zero or fewer bytes ends the loop early: with a length of 100, reads
                // of 60 then 0 leave done at 60 and the check below throws.
                if (n <= 0)
                    break;
                done += n;
            }
            if (done < data.length)
                throw new otException(String.format("Could not read %1$s", path));
            return data;
        }
        finally {
            stream.Dispose();
        }
    }

    private static Document parse(byte[] data, String path)
    {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Tag names therefore keep their prefixes, which children and readMetadata compare or
            // strip by hand.
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            factory.setExpandEntityReferences(false);
            // Each of these four calls goes through setFeature, which ignores a feature the
            // platform parser rejects instead of failing the parse.
            setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
            setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
            setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
            setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            factory.setXIncludeAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(data));
        }
        catch (Exception e) {
            // Any failure, whether configuration, I/O or malformed XML, becomes an otException
            // naming the entry path.
            throw new otException(String.format("Could not parse %1$s: %2$s", path, e.getMessage()));
        }
    }

    /** Sets a parser feature where the platform's parser knows it. */
    private static void setFeature(DocumentBuilderFactory factory, String name, boolean value)
    {
        try {
            factory.setFeature(name, value);
        }
        catch (ParserConfigurationException e) {
            // this parser does not offer the feature
        }
    }

    private static Element firstChild(Element parent, String tag)
    {
        // Returns the first matching element child, or null when there is none.
        for (Element e : children(parent, tag))
            return e;
        return null;
    }

    /** Element children of parent, all of them or those with the tag name (prefix ignored). */
    private static java.util.List<Element> children(Element parent, String tag)
    {
        java.util.List<Element> result = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String name = ((Element) n).getTagName();
            // indexOf gives -1 for an unprefixed name, so the whole name is kept; "dc:title" gives
            // "title".
            String local = name.substring(name.indexOf(':') + 1);
            // A null tag selects every element child, as readMetadata uses it.
            if (tag == null || name.equals(tag) || local.equals(tag))
                result.add((Element) n);
        }
        return result;
    }

    // -------------------------------------------------------------------------

    /** A guide reference: type, title and href. */
    static final class GuideReference extends ComparableObject implements ItemInfo
    {
        private final String type;
        private final String title;
        private final String href;

        GuideReference(String type, String title, String href)
        {
            this.type = type;
            this.title = title;
            this.href = href;
        }

        /**
         * The guide type is reported as the name, the title as the subtitle and the href as the
         * image URL.
         */
        @Override
        public String getName() { return this.type; }

        @Override
        public String getSubtitle() { return this.title; }

        @Override
        public String getImageUrl() { return this.href; }
    }

    /**
     * The package metadata by the keys the book's SQLite package uses (see
     * DatabaseBook.DatabaseMetadata), so both give the same answers.
     */
    static final class PackageMetadata extends ComparableObject implements BookSettings
    {
        /**
         * Single-valued keys, written by put; a later put for the same key replaces the earlier
         * value.
         */
        private final java.util.Map<String, String> values = new java.util.HashMap<String, String>();
        /**
         * Multi-valued keys, written by add; each list is created on the first add for its key.
         */
        private final java.util.Map<String, TypedList<String>> lists = new java.util.HashMap<String, TypedList<String>>();
        /**
         * Creators in document order, each holding its text and the element's attributes.
         */
        final TypedList<ResourceMap> creators = new TypedList<ResourceMap>(ResourceMap.class);

        void put(String key, String value)
        {
            this.values.put(key, value);
        }

        void add(String key, String value)
        {
            TypedList<String> list = this.lists.get(key);
            if (list == null) {
                list = new TypedList<String>(String.class);
                this.lists.put(key, list);
            }
            list.Append(value);
        }

        private String string(String key)
        {
            return this.values.get(key);
        }

        private long number(String key)
        {
            String value = this.values.get(key);
            // A missing key or a non-numeric value both give 0; surrounding whitespace is trimmed,
            // so " 42 " gives 42.
            if (value == null)
                return 0L;
            try {
                return Long.parseLong(value.trim());
            }
            catch (NumberFormatException e) {
                return 0L;
            }
        }

        private boolean flag(String key)
        {
            String value = this.values.get(key);
            // Only "1" or "true" in any case counts as set; "yes" or a missing key gives false.
            return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
        }

        private IndexedIterable<String> list(String key)
        {
            TypedList<String> list = this.lists.get(key);
            // A key never added gives a new empty list on each call, not a shared one.
            return list != null ? list : new TypedList<String>(String.class);
        }

        /**
         * Each getter reads one fixed stored key, whatever its name suggests: getPageCount reads
         * min_api_level, getCoverPath reads title, getLanguages reads category. The int getters
         * cast the parsed long, so values beyond int range are truncated.
         */
        @Override public int getPageCount() { return (int) number("min_api_level"); }
        @Override public long getCreatedAt() { return number("product_id"); }
        @Override public String getCoverPath() { return string("title"); }
        @Override public IndexedIterable<ResourceMap> getChapters() { return this.creators; }
        @Override public boolean isPublished() { return flag("create_toc_from_verse_data"); }
        @Override public int getEditionCount() { return (int) number("drm_violation_action"); }
        @Override public long getUpdatedAt() { return number("strongs_dictionary_id"); }
        @Override public String getAuthor() { return string("abbr_title"); }
        @Override public IndexedIterable<String> getLanguages() { return list("category"); }
        @Override public boolean isLocked() { return flag("is_app"); }
        @Override public int getVersion() { return (int) number("drm_trial_period"); }
        @Override public long getModifiedAt() { return number("default_dictionary_id"); }
        @Override public String getPublisher() { return string("publisher_name"); }
        @Override public IndexedIterable<String> getTags() { return list("resource_type"); }
        @Override public boolean isHidden() { return flag("canonical_forced"); }
        @Override public int getRank() { return (int) number("drm_max_devices"); }
        @Override public long getSize() { return number("build_time_stamp"); }
        @Override public String getSlug() { return string("copyright"); }
        @Override public boolean isFeatured() { return flag("disable_block_cache"); }
        @Override public String getDescription() { return string("language"); }
        @Override public boolean isDraft() { return flag("force_single_column"); }
        @Override public String getNotes() { return string("toc_item_id"); }
        @Override public boolean isArchived() { return flag("force_vertical_scroll"); }
        @Override public boolean isEnabled() { return flag("force_auto_update"); }
    }
}
