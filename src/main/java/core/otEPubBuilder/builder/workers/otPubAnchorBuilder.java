package core.otEPubBuilder.builder.workers;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.xml.sax2.nodes.otXmlElement;

import unnamed.ComparableObject;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.SqliteDatabase;

/**
 * Records every element id (or name) with its physical location in anchor_index. The indexes
 * support lookup both by file and by anchor id.
 */
public class otPubAnchorBuilder extends ComparableObject
{

  /** Fields
  --------------------------------------------------------------------- **/

  private SqliteDatabase mDb;

  /** Creation and Destruction Methods
  --------------------------------------------------------------------- **/

  static public otPubAnchorBuilder CreateBuilder(final SqliteDatabase db)
  {
    // disable all notifications.
    db.notificationsEnabled = false;

    db.isOpen();

    // create database tables
    String sql = "CREATE TABLE anchor_index(file_index INTEGER, file_offset INTEGER, anchor_id VARCHAR, block_id INTEGER, word_id INTEGER)";
    db.clearStatementByText(sql);

    sql = "CREATE INDEX location_index ON anchor_index (file_index)";
    db.clearStatementByText(sql);

    sql = "CREATE INDEX anchor_id_index ON anchor_index (anchor_id)";
    db.clearStatementByText(sql);

    db.checkpointWal();

    return new otPubAnchorBuilder(db);
  } // end CreateBuilder

  public otPubAnchorBuilder(SqliteDatabase db)
  {
    mDb = db;
  }

  /** Methods
   --------------------------------------------------------------------- **/

  public SqliteDatabase GetDatabase()
  {
    return mDb;
  }

  public void CloseDatabase()
  {
    if (mDb != null)
    {
      // switch the journal back to delete mode before closing
      mDb.executeQuery("PRAGMA journal_mode=DELETE", null);
      mDb.close();
      mDb = null;
    } // end if
  } // end CloseDatabase

  public void AddAnchorDataFromDom(otPubDomNode rootNode, final String spineId)
  {
    // we are only interested in anything in the body tag.
    otPubDomNode bodyNode = otPubDomNode.GetFirstChildWithName(rootNode, "body");

    // start looking for our anchor information.
    _addAnchorData(bodyNode, spineId);
  } // end AddAnchorDataFromDom

  /**
   * Locations are only set when the writer writes the tree, so this must run after the tree has
   * been written. Only element nodes are recorded or descended into.
   */
  public void _addAnchorData(otPubDomNode rootNode, final String spineId)
  {
    // recursively collect anchors from the node and its child nodes.
    otXmlElement e = ComparableObject.asType(rootNode.GetNode(), otXmlElement.class);
    if (e != null)
    {
      // use the id attribute, falling back to the name attribute for tags other than meta.
      String anchorId = e.GetAttr("id");
      // On a meta tag, name is a metadata name rather than a link target, so only id counts there.
      if ((anchorId == null) && (e.IsTagNamed("meta") == false))
      {
        anchorId = e.GetAttr("name");
      } // end if

      if (anchorId != null)
      {
        // The stored pair is the section index and the byte offset of the element's start tag.
        otEPubLocation anchorLoc = rootNode.GetLocation().getPhysicalLocation();

        // record the anchor at the location of our node; quotes are doubled so the id stays inside the literal.
        final OTString anchorIndexInsertSql = OTString.format(
            "                INSERT INTO anchor_index (file_index, file_offset, anchor_id) " +
                "                VALUES(%1$d, %2$d, '%3$s')", anchorLoc.getSectionIndex(), anchorLoc.getOffset(),
            anchorId.replace("'", "''"));

        // add the entry into the database.
        mDb.executeStatementByRef(anchorIndexInsertSql);
      } // end if

      // step down through all our children
      PcList<otPubDomNode> children = rootNode.GetChildren();
      int childCount = children != null ? children.size() : 0;

      for (int i = 0; i < childCount; ++i)
      {
        otPubDomNode childNode = children.getAt(i);

        _addAnchorData(childNode, spineId);
      } // end for
    } // end if
  } // end _addAnchorData
} // end class
