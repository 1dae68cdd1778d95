/*
 * Callbacks that receive parse events. Each passes the otCoreSaxReader so that a receiver can stop
 * parsing, as otDomParser does after the root's end tag. otDomParser assembles these events into
 * an otDomTree.
 */
package core.otFoundation.xml.sax2;

import core.otFoundation.xml.sax2.nodes.otXmlElement;

import unnamed.Listener;

public interface ISaxReaderDelegate extends Listener{

// -------------------------------------------------------------------------
// Events
// -------------------------------------------------------------------------

void DidStartDocument(otCoreSaxReader inSaxReader);
void DidEndDocument(otCoreSaxReader inSaxReader);

void DidStartTag(otCoreSaxReader inSaxReader, otXmlElement inTag);
void DidEndTag(otCoreSaxReader inSaxReader, otXmlElement inTag);

/**
 * Comment, text and CDATA content arrive as plain strings, and the receiver creates any nodes.
 */
void DidFindComment(otCoreSaxReader inSaxReader, String inComment);
void DidFindText(otCoreSaxReader inSaxReader, String inText);
void DidFindCData(otCoreSaxReader inSaxReader, String inText);

// -------------------------------------------------------------------------
// Errors
// -------------------------------------------------------------------------

void ParserError(String inError);

}
