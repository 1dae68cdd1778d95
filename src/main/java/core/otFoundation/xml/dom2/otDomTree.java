/*
 * Holds the root element of a parsed XML document and gives access to it and to its body child.
 */
package core.otFoundation.xml.dom2;

import core.otFoundation.exception.otArgumentNullException;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import unnamed.ComparableObject;

public class otDomTree extends ComparableObject {

// -------------------------------------------------------------------------
// Construction
// -------------------------------------------------------------------------

private otXmlElement mRoot;

public otDomTree(otXmlElement inRootElement) {

    // A tree always has a root, so a null root is rejected at construction.
    if (inRootElement == null)
        throw new otArgumentNullException("rootElement");

    mRoot = inRootElement;

}

// -------------------------------------------------------------------------
// Tree Accessors
// -------------------------------------------------------------------------

public otXmlElement GetRootElement() {

    return mRoot;

}

public otXmlElement GetBodyElement() {

    // Delegates the search for the root's first child named body to otXmlElement.
    return otXmlElement.GetFirstChildWithName(mRoot, "body");

}

}
