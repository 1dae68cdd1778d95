package core.otFoundation.xml.dom2;

import core.otFoundation.exception.otException;
import core.otFoundation.logging.otLogger;
import core.otFoundation.xml.sax2.ISaxReaderDelegate;
import core.otFoundation.xml.sax2.nodes.otXmlCDataNode;
import core.otFoundation.xml.sax2.nodes.otXmlComment;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;
import core.otFoundation.xml.sax2.otCoreSaxReader;

import unnamed.ByteArrayReadStream;
import unnamed.ComparableObject;
import unnamed.LinkedStack;
import unnamed.RandomAccessStream;

/**
 * Builds an otDomTree from SAX events by keeping the currently open elements on a stack; the first
 * started tag becomes the root.
 */
public class otDomParser extends ComparableObject implements ISaxReaderDelegate {

// -------------------------------------------------------------------------
// Construction
// -------------------------------------------------------------------------

private RandomAccessStream           mStream;
private LinkedStack<otXmlElement> mElementStack;
private otDomTree                 mTree;

public static otDomTree CreateDOMFromStream(RandomAccessStream inStream) {

    return CreateDOMFromStream(inStream, 0);

}

public static otDomTree CreateDOMFromStream(RandomAccessStream inStream, int inFlags) {

    // A closed stream is rejected outside the try block, so this exception reaches the caller
    // instead of being logged.
    if (!inStream.IsOpen())
        throw new otException("Streams must be open to parse.");

    try {

        otDomParser reader = new otDomParser(inStream);
        return (reader.Build(inFlags));

    }

    catch (otException ex) {

        // An otException thrown while building is logged and turned into a null result.
        otLogger.Instance().LogException("XML parsing error.", ex);

    }

    return null;

}

public static otDomTree CreateDOMFromString(String inXML) {

    ByteArrayReadStream stream = new ByteArrayReadStream(inXML);

    try {

        // String input is parsed with flag 1, unlike the stream overload's 0; the stream is
        // disposed even if parsing throws.
        return CreateDOMFromStream(stream, 1);

    } finally {

        stream.Dispose();

    }

}

public otDomParser(RandomAccessStream inStream) {

    mStream = inStream;
    mElementStack = new LinkedStack<>(otXmlElement.class);
    mTree = null;

}

// -------------------------------------------------------------------------
// Building
// -------------------------------------------------------------------------

public otDomTree Build() {

    return Build(0);

}

public otDomTree Build(int inFlags) {

    otCoreSaxReader saxReader;

    saxReader = new otCoreSaxReader(inFlags);
    saxReader.StartParsing(mStream, this);

    // Stays null if no start tag was ever reported.
    return mTree;

}

// -------------------------------------------------------------------------
// ISaxReaderDelegate
// -------------------------------------------------------------------------

public void DidStartDocument(otCoreSaxReader inSaxReader)
{
}

public void DidStartTag(otCoreSaxReader inSaxReader, otXmlElement inTag) {
    // Add this tag to the heirarchy.

    if (mElementStack.count == 0) {

        // An empty stack means no element is open yet, so this tag becomes the tree root.
        mTree = new otDomTree(inTag);

    } else {

        mElementStack.peek().AppendChild(inTag);

    }

    // Attach us to the stack so if other tags go directly under us,
    // we will be their parent.
    mElementStack.push(inTag);

}

public void DidEndTag(otCoreSaxReader inSaxReader, otXmlElement inTag) {

    // We're done parsing this tag, so we can drop it off of the stack.
    // We're safe doing this because we'll stop parsing once we get "below" the
    // root after we receive this notification.
    mElementStack.pop();

    // If we receive an empty stack, we must be below the root element, so we can
    // stop parsing.
    if (mElementStack.count == 0)
        inSaxReader.CancelParsing();

}

public void DidFindComment(otCoreSaxReader inSaxReader, String inComment) {

    // Comments, text and CDATA outside the root element have no parent and are dropped.
    if (mElementStack.count == 0)
        return;

    mElementStack.peek().AppendChild(new otXmlComment(inComment));

}

public void DidFindText(otCoreSaxReader inSaxReader, String inText) {

    if (mElementStack.count == 0)
        return;

    mElementStack.peek().AppendChild(new otXmlTextNode(inText));

}

public void DidFindCData(otCoreSaxReader inSaxReader, String inText) {

    if (mElementStack.count == 0)
        return;

    mElementStack.peek().AppendChild(new otXmlCDataNode(inText));

}

public void DidEndDocument(otCoreSaxReader inSaxReader)
{
}

public void ParserError(String inError)
{
}

}
