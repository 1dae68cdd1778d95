/*
 * Mirrors an XML node tree as otPubDomNode objects, built all at once by the constructor, which
 * wraps each element's children recursively. Each node carries a Location that starts as null and
 * stays so until SetLocation is called. The writer in this document fills it in, and the anchor
 * and dictionary builders read it back. GetFirstChildWithName searches this mirror tree rather
 * than the XML.
 */
package core.otEPubBuilder.builder.util;

import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.IndexedIterable;
import unnamed.Location;
import unnamed.PcList;
import unnamed.SortableList;

public class otPubDomNode extends ComparableObject
{

  /** Fields
   --------------------------------------------------------------------- **/

  protected otXmlNode mNode;

  protected Location mLocation;
  protected PcList<otPubDomNode> mChildren;

  /** Methods
   --------------------------------------------------------------------- **/

  public static otPubDomNode GetFirstChildWithName(otPubDomNode node, String name)
  {
    PcList<otPubDomNode> children = node.GetChildren();
    int count = children.size();

    // Searches depth first in document order and skips the starting node itself, so a matching
    // element nested in the first child is returned before a later sibling.
    for (int i = 0; i < count; ++i)
    {
      otPubDomNode child = children.getAt(i);

      otXmlElement e = ComparableObject.asType(child.GetNode(), otXmlElement.class);
      if (e != null)
      {
        // Names match case-insensitively, so "BODY" matches "body".
        if ((e.GetName() == name) || StringUtils.equalsIgnoreCase(e.GetName(), name))
        {
          return child;
        } // end if

        // Only element children are searched further, because only elements have a non-null child
        // list.
        otPubDomNode desired = GetFirstChildWithName(child, name);
        if (desired != null)
        {
          return desired;
        } // end if
      } // end if
    } // end for

    return null;
  } // end GetFirstChildWithName

  public otPubDomNode(final otXmlNode node)
  {
    this.mNode = node;
    // Text and CDATA nodes keep a null location and null children, so callers must check
    // GetChildren for null.
    mLocation = null;
    mChildren = null;

    // create all our children.
    otXmlElement e = ComparableObject.asType(node, otXmlElement.class);
    if (e != null)
    {
      IndexedIterable<otXmlNode> children = e.GetChildren();

      final int numChildren = children.Length();

      SortableList<otPubDomNode> fastChildren = new SortableList<>();
      for (int i = 0; i < numChildren; ++i)
      {
        otPubDomNode child = new otPubDomNode(children.GetAt(i));
        fastChildren.add(child);
      } // end for
      mChildren = fastChildren.copy();
    } // end if
  } // end constructor

  public otXmlNode GetNode()
  {
    return this.mNode;
  }

  public Location GetLocation()
  {
    return this.mLocation;
  }

  public void SetLocation(Location location)
  {
    mLocation = null;
    mLocation = location;
  }

  public PcList<otPubDomNode> GetChildren()
  {
    return this.mChildren;
  }

} // end class otPubDomNode
