/*
 * Base tree node holding a name and a parent element. GetText returns null here and is overridden
 * by text and element nodes.
 */
package core.otFoundation.xml.sax2.nodes;

import unnamed.ComparableObject;

// functional ElementNode in XML may also be TextNode
public class otXmlNode extends ComparableObject {
    protected String mName;
    protected otXmlElement mParent;

    public otXmlNode(String name) {
        mName = name;
        mParent = null;
    }

    public String GetName() { return mName; }

    public otXmlElement GetParent() {return mParent;}
    /**
     * The new parent is stored before the old parent is told to drop this node.
     */
    public void SetParent(otXmlElement parent) {
        otXmlElement oldParent = mParent;
        mParent = parent;
        if (oldParent != null)
            oldParent.Remove(this);
    }

    public String GetText() {return null;}
}
