/*
 * XML node holding the raw text of a CDATA section, compared with other nodes by that text.
 */
package core.otFoundation.xml.sax2.nodes;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;

public class otXmlCDataNode extends otXmlNode {

// -------------------------------------------------------------------------
// Construction
// -------------------------------------------------------------------------

protected String mText;

public otXmlCDataNode(String inText) {

    super("");
    mText = inText;

}

// -------------------------------------------------------------------------
// Text
// -------------------------------------------------------------------------

@Override public String GetText() {

    return mText;

}

public void SetText(String inText) {

    // The reference check skips reassignment when the same string is passed again.
    if (inText != mText) {

        mText = null;
        mText = inText;

    }

}

// -------------------------------------------------------------------------
// Equality
// -------------------------------------------------------------------------

@Override public boolean IsEqual(ComparableObject inObject) {

    otXmlCDataNode node = ComparableObject.asType(inObject, otXmlCDataNode.class);
    // Equal only to another CDATA node. The reference test covers two null texts, and
    // StringUtils.equals compares contents, so two distinct strings with the same characters
    // match.
    if (inObject == null || node == null)
        return false;

    else
        return (mText == node.GetText() || StringUtils.equals(mText, node.GetText()));

}

}
