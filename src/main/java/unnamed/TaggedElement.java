package unnamed;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

/**
 * A start or end tag of an element, deferred for later replay.
 */
public final class TaggedElement extends ComparableObject {

    /** Marks a start tag. */
    public static final int TAG_START = 0;
    /** Marks an end tag. */
    public static final int TAG_END = 1;

    /** The associated element. */
    public otXmlElement element;

    /** Whether this is a start or an end tag. */
    public int tag;

    public static TaggedElement startTag(otXmlElement element) {
        return new TaggedElement(TAG_START, element);
    }

    public static TaggedElement endTag(otXmlElement element) {
        return new TaggedElement(TAG_END, element);
    }

    /**
     * Built only through startTag and endTag, so tag is TAG_START or TAG_END unless the public
     * field is reassigned.
     */
    private TaggedElement(int tag, otXmlElement element) {
        this.tag = tag;
        this.element = element;
    }

}
