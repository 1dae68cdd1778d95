/*
 * Leaf node for character data. It has an empty name and no children, and it equals another text
 * node only when their texts match.
 */
package core.otFoundation.xml.sax2.nodes;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;

public class otXmlTextNode extends otXmlNode {

    protected String mText;

    public otXmlTextNode(String value) {
        super("");
        mText = value;
    }

    @Override
    public String GetText() { return mText; }
    public void SetText(String value) {
        if (value != mText) {
            mText = null;
            mText = value;
        }
    }

    @Override
    public boolean IsEqual(ComparableObject additionalData) {
        otXmlTextNode other = ComparableObject.asType(additionalData, otXmlTextNode.class);
        if(additionalData == null || other == null){
            return false;
        }

        // StringUtils.equals treats two null texts as equal and a null text against a non-null one
        // as different.
        return mText == other.GetText() || StringUtils.equals(mText, other.GetText());
    }
}
