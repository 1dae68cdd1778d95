package core.otFoundation.xml.sax2.nodes;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;

/**
 * A comment node with an empty node name; its content (without the comment markers) lives in
 * mText.
 */
public class otXmlComment extends otXmlNode {

    protected String mText;

    public otXmlComment(String inText) {
        super("");
        mText = inText;
    }

    @Override
    public String GetText() {
        return mText;
    }

    public void SetText(String inText) {
        mText = inText;
    }

    @Override
    public boolean IsEqual(ComparableObject inObject) {
        otXmlComment node = ComparableObject.asType(inObject, otXmlComment.class);
        if (node == null)
            return false;
        return StringUtils.equals(mText, node.GetText());
    }
}
