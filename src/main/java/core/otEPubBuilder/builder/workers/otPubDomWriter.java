/*
 * Writes an element tree to a stream as markup and, in the same pass, builds the otPubDomNode
 * mirror that is returned. While writing, it stamps each element with its location in the output.
 * WriteToFile must run first on each call, because it sets the book id and file index that every
 * recursive _writeToFile step reads.
 */
package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlCDataNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.Base64Codec;
import unnamed.Book;
import unnamed.ByteBuf;
import unnamed.ComparableObject;
import unnamed.FileBase;
import unnamed.Func1;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.WritableStream;

public class otPubDomWriter extends ComparableObject
{

  /** Fields
  --------------------------------------------------------------------- **/

  private long mProductId = 0;
  private long mFileIndex = 0;

  /** Methods
  --------------------------------------------------------------------- **/

  public otPubDomNode WriteToFile(otXmlElement bodyElement, Book book, FileBase file, long fileIndex)
  {
    // These values are kept in fields rather than passed down, so one writer must not serve two
    // writes at once.
    mProductId = book.getBookId();
    mFileIndex = fileIndex;

    // Create the new node structure.
    otPubDomNode rootNode = new otPubDomNode(bodyElement);

    _writeToFile(rootNode, file);

    return rootNode;
  } // end WriteToFile

  public void _writeToFile(otPubDomNode rootNode, WritableStream fsStream)
  {
    // writes text to the stream.
    Func1<String, Integer> writeText = (String text) ->
    {
      ByteBuf buf = new ByteBuf(text);

      // Write the bytes of the text to the stream.
      return fsStream.Write(buf.getBytes(), buf.getLength());
    };

    otXmlNode node = rootNode.GetNode();

    otXmlTextNode xmlTextNode = ComparableObject.asType(node, otXmlTextNode.class);
    if (xmlTextNode != null)
    {
      // Text content goes through Base64Codec.encodeText before writing, while tags and CDATA are
      // written as returned.
      String text = Base64Codec.encodeText(new OTString(xmlTextNode.GetText())).value;

      writeText.invoke(text);

      return;
    } // end if

    otXmlElement xmlElementNode = ComparableObject.asType(node, otXmlElement.class);

    if (xmlElementNode != null)
    {
      // The position is read before the start tag is written, so the location points at its first
      // byte. For example, after 120 bytes have been written, the element is stamped with offset
      // 120.
      final long offset = fsStream.Tell();

      rootNode.SetLocation(otEPubLocation.create(mProductId, mFileIndex, offset));

      // get the opening tag.
      writeText.invoke(xmlElementNode.GetStartTagString());

      PcList<otPubDomNode> children = rootNode.GetChildren();
      // Elements always have a non-null child list from the otPubDomNode constructor, so no null
      // check is needed here.
      int childCount = children.size();

      // step down through all our children
      for (int i = 0; i < childCount; ++i)
      {
        otPubDomNode child = children.getAt(i);

        _writeToFile(child, fsStream);
      } // end for

      // get the closing tag.
      writeText.invoke(xmlElementNode.GetEndTagString());

      return;
    } // end if

    otXmlCDataNode xmlCdataNode = ComparableObject.asType(node, otXmlCDataNode.class);

    if (xmlCdataNode != null)
    {
      // CDATA text is wrapped unchanged. Nodes that are not text, element or CDATA are written as
      // nothing and get no location.
      String cdataString = String.format("<![CDATA[%1$s]]>", xmlCdataNode.GetText());

      writeText.invoke(cdataString);
    } // end if
  } // end _writeToFile
} // end class otPubDomWriter
