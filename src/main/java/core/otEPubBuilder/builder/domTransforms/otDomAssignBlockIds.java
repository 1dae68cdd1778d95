/*
 * Splits the body of one spine document into text blocks. Each block is tagged with a SHA-256 of
 * its text, a word count and the spine id, and gets one block_index row, whose id is written back
 * into data-block_id. Transform walks the DOM once with _identifyBlocks, which decides at each
 * element or text node whether a block boundary falls there. The QueryParser2 word tagger reports
 * finished words back through DidEndWordAtOffsetInString, so the collector's size is the open
 * block's word count. A block's attributes are written only when the next block opens or when
 * Transform ends, and _assignBlockIds then turns them into rows; SaveBlocksLocations must run
 * after that, since it finds rows by those numeric ids.
 */
package core.otEPubBuilder.builder.domTransforms;

import core.otBook.location.otEPubLocation;
import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.builder.util.otPubDomNode;
import core.otFoundation.exception.otException;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.IQueryResult;
import unnamed.IndexedIterable;
import unnamed.Base64Codec;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.AttributeMap;
import unnamed.QueryParser2;
import unnamed.WordBreakListener;
import unnamed.SortableList;
import unnamed.SqliteDatabase;
import unnamed.StringUtil;
import unnamed.ValueDictionary;
import unnamed.ValueList;

public class otDomAssignBlockIds extends ComparableObject
		implements
			WordBreakListener
{
	/**
	 * Turns off database notifications, passes the block_index schema and its four index
	 * statements to the database, checkpoints the WAL and wraps the database in a new builder.
	 */
	public static otDomAssignBlockIds
			CreateBuilder(SqliteDatabase db)
	{
		db.notificationsEnabled = false;

		db.isOpen();
		db.clearStatementByText(
				"CREATE TABLE block_index(id INTEGER PRIMARY KEY, key VARCHAR, dom VARCHAR, column_break INTEGER, "
						+ " file_io_location INTEGER, num_words_in_block INTEGER, num_words_before_block INTEGER, spine_id VARCHAR, num_search_words_in_block INTEGER)");
		db.clearStatementByText(
				"CREATE INDEX location_index ON block_index (file_io_location)");
		db.clearStatementByText(
				"CREATE INDEX key_index ON block_index (key)");
		db.clearStatementByText(
				"CREATE INDEX spine_index ON block_index (spine_id)");
		db.clearStatementByText(
				"CREATE INDEX spine_words_before_index ON block_index (spine_id, num_words_before_block)");
		db.checkpointWal();
		return new otDomAssignBlockIds(db);
	}

	/**
	 * Registers this object as the tagger's listener, so every word the tagger finishes lands in
	 * mWordCollectorForHashing.
	 */
	public otDomAssignBlockIds(SqliteDatabase db)
	{
		this.mDb = db;
		this.mWordCollectorForHashing = new SortableList<OTString>();
		this.mTextContentInBlockCollector =
				new MutableString();

		this.mWordTagger = new QueryParser2();
		this.mWordTagger.setListener(this);
		this.mWordTagger.reset();
	}

	public SqliteDatabase GetDatabase()
	{
		return this.mDb;
	}

	public void
			CloseDatabase()
	{

		if (this.mDb != null) {
			// Sets journal_mode to DELETE before closing; clearing mDb afterwards makes a second
			// call do nothing.
			this.mDb.executeQuery("PRAGMA journal_mode=DELETE", null);
			this.mDb.close();

			this.mDb = null;
		}
	}

public void Transform(otDomTree domTree, String spineID)
{
	otXmlElement bodyTag = domTree.GetBodyElement();
	if (bodyTag == null)
		return;

	this.mCurrentBlockTag = null;
	// With the flag set, the first qualifying node in the body opens a block whatever the word
	// count.
	this.mForceBlockIdForNextBlockTag = true;

	_identifyBlocks(bodyTag, null, domTree.GetRootElement(),
			spineID);
	// Flushing reports words still pending in the tagger, so the last block's count includes them
	// before its data is written.
	this.mWordTagger.flush();
	// No later boundary will close the final block, so its attributes are set here.
	if (this.mCurrentBlockTag != null) {
		_setBlockData(this.mCurrentBlockTag, spineID);
		this.mCurrentBlockTag = null;
	}

	// Runs only after every block has been closed, so each marked element already carries its
	// hash, count and spine.
	_assignBlockIds(bodyTag);
}

/**
 * finishedBlock marks a possible boundary and startedBlock a required one; at a boundary a new
 * block opens only when started, forced, or the open block holds 50 or more words, so short
 * neighbouring blocks merge. currentBlock is the innermost block tag around node and is passed
 * down to the children.
 */
public void _identifyBlocks(otXmlNode node,
		otXmlElement currentBlock,
		otXmlElement topNode,
		String spineId)
{
	otXmlElement tag = asType(node, otXmlElement.class);

	// Whether this node is a block boundary candidate
	boolean finishedBlock = true;
	boolean startedBlock = false;

	if (tag != null) {
		if (otPubBuilder.IsWordBreakElement(tag))
		{
			this.mWordTagger.flush();
			this.mWordTagger.reset();
		}
		String dataverse = tag.GetAttr("data-verse");
		// A verse-marked element is a boundary only when it is a block element or the force flag
		// is set; otherwise its text stays in the open block.
		if (dataverse != null) {
			if (this.mForceBlockIdForNextBlockTag
					|| otPubBuilder.IsBlockElement(tag)) {
				if (this.mForceBlockIdForNextBlockTag) {
					startedBlock = true;
					this.mForceBlockIdForNextBlockTag = false;
				}
				currentBlock = tag;
			}
			else {
				finishedBlock = false;
				startedBlock = false;
			}
		}
		else if (otPubBuilder.IsBlockElement(tag)) {
			// Avoid nested block elements like <div> inside of another element
			if (!this.mForceBlockIdForNextBlockTag) {
				// A block element holding another block element at any depth is not a boundary
				// itself, and the inner blocks become the boundaries.
				if (otDomAssignBlockIds._containsBlockTag(tag)) {
					finishedBlock = false;
					startedBlock = false;
					currentBlock = null;
				}
				else {
					currentBlock = tag;
					// The attribute is compared ignoring case, so "TRUE" also forces a new block.
					if (tag.GetAttr("data-force-block") != null
							&& (tag.GetAttr("data-force-block") == "true" || StringUtils.equalsIgnoreCase(tag
							.GetAttr("data-force-block"),
							"true")))
						startedBlock = true;
				}
			}
			else {
				startedBlock = true;
				this.mForceBlockIdForNextBlockTag = false;
				currentBlock = tag;

			}
		}
		else {
			// Outside forced mode an inline element never breaks a block.
			if (this.mForceBlockIdForNextBlockTag) {
				// An empty element has no text in it, so it can serve as the
				// delimiting tag
				if (tag.GetChildren().Length() == 0) {

					startedBlock = true;
					if (this.mForceBlockIdForNextBlockTag)
						this.mForceBlockIdForNextBlockTag = false;
				}
				else {
					finishedBlock = false;
					startedBlock = false;
				}
			}
			else {
				finishedBlock = false;
				startedBlock = false;
			}
		}
	}
	else {
		otXmlTextNode textNode = asType(node,
				otXmlTextNode.class);
		if (textNode != null) {
			OTString otString = new OTString(
					textNode.GetText());
			this.mWordTagger.addText(otString);
			// Whitespace-only text neither breaks a block nor adds to the hashed text, though it
			// was already given to the tagger.
			if (Base64Codec.isBlank(otString)) {
				finishedBlock = false;
				startedBlock = false;
			}
			else if (currentBlock != null
					|| this.mCurrentBlockTag != null) {
				// This text is what _setBlockData hashes into data-ot-wordhash.
				this.mTextContentInBlockCollector
						.appendOtString(otString);
				finishedBlock = false;
				startedBlock = false;
			}
			else {
				// Encountered non-blank text content but no block tag
				// yet -- so fake one up in a span tag
				otXmlElement parentTag = node.GetParent();
				// Text that is the only child of a span makes that span the block; the span becomes
				// tag and is walked again. Any other orphan text is wrapped in a new span, which
				// becomes tag and is walked as well.
				if (parentTag != null
						&& (parentTag.GetName() == "span" || StringUtils.equalsIgnoreCase(
						parentTag.GetName(), "span"))
						&& parentTag.GetChildren().Length() == 1
						) {
					currentBlock = parentTag;
					tag = parentTag;
					this.mTextContentInBlockCollector.appendString(
							node.GetText());
				}
				else if (parentTag != null) {

					// The new span takes the text node's place in its parent and becomes the block
					// tag, so orphan text still ends up inside an element that can carry
					// data-block_id.
					currentBlock = new otXmlElement("span", null);
					parentTag.InsertBefore(currentBlock, node);
					currentBlock.AppendChild(node);
					if (this.mForceBlockIdForNextBlockTag) {
						startedBlock = true;
						this.mForceBlockIdForNextBlockTag = false;
						tag = currentBlock;
					} else {
						tag = currentBlock;
					}
				} else {
					finishedBlock = false;
					startedBlock = false;
				}
			}
		} else {
			finishedBlock = false;
			startedBlock = false;
		}
	}

	// Special handling for block breaks
	//
	if (finishedBlock || startedBlock) {
		// Flushing settles the words seen before this boundary into the collector before the
		// 50-word check reads its size.
		this.mWordTagger.flush();
		this.mWordTagger.reset();
		// Example: a plain <p> reached while the open block holds 30 words is a boundary but opens
		// nothing, so its text joins that block; the same <p> reached after 50 words closes the
		// old block and opens a new one.
		if (startedBlock || this.mForceBlockIdForNextBlockTag
				|| this.mWordCollectorForHashing.size() >= 50) {
			this.mForceBlockIdForNextBlockTag = false;
			if (this.mCurrentBlockTag != null) {
				this._setBlockData(this.mCurrentBlockTag, spineId);
			}

			// tag is null only for a text node that was not moved into a span; then the enclosing
			// block tag becomes the open block.
			this.mCurrentBlockTag = tag != null ? tag
					: currentBlock;
			// Both collectors restart for the new block, so nothing gathered earlier is counted or
			// hashed twice.
			this.mWordCollectorForHashing.clear();
			this.mTextContentInBlockCollector.clear();
		}
	}

	// Recursion follows tag, which after the span handling may be the span rather than node
	// itself.
	if (tag != null) {
		IndexedIterable<otXmlNode> children = tag.GetChildren();
		int numChildren = children.Length();
		for (int i = 0; i < numChildren; ++i) {
			this._identifyBlocks(children.GetAt(i),
					currentBlock, topNode, spineId);
		}
	}
}

/**
 * Marks the element with a placeholder "1" that _assignBlockIds later replaces by the row id; it
 * writes to mCurrentBlockTag, and both callers pass that same element.
 */
public void _setBlockData(otXmlElement tag, String spineId)
{
	this.mCurrentBlockTag.SetAttr("data-block_id", "1");
	// The hash covers the collected text, not the word list; the list supplies only the count.
	OTString tmpSha256 = this.mTextContentInBlockCollector.sha256().ToOTString();
	this.mCurrentBlockTag.SetAttr("data-ot-wordhash",
			tmpSha256.value.toString());
	this.mCurrentBlockTag.SetAttr("data-ot-wordcount",
			OTString.fromLong(
					(long)this.mWordCollectorForHashing.size()).value);
	this.mCurrentBlockTag.SetAttr("data-ot-spine", spineId);
}

/**
 * Depth-first search for placeholder marks; once an element is marked, its subtree is not
 * searched.
 */
public void _assignBlockIds(otXmlElement currentNode)
{
	if (currentNode.GetAttr("data-block_id") != null) {
		String wordHash = currentNode.GetAttr("data-ot-wordhash");
		// A mark without a hash means _setBlockData never ran for that element, so the build stops
		// here.
		if (wordHash == null) {
			throw new otException(
					"ERROR: Encountered a block without a hash!");
		}
		ValueDictionary valueDict = new ValueDictionary();
		valueDict.putText("key", wordHash);
		valueDict.putLong("num_words_in_block",
				StringUtil.parseLeadingLong(OTString
						.fromString(currentNode
								.GetAttr("data-ot-wordcount")).value));
		// Summing the whole table before the insert gives the number of words in all earlier
		// blocks of every spine. Example: rows of 40 and 55 words give the new row
		// num_words_before_block 95.
		IQueryResult cursor = this.mDb.rawQuery(
				"SELECT sum(num_words_in_block) FROM block_index",
				null);
		try {
			valueDict.putLong("num_words_before_block",
					(cursor != null && cursor.hasRow()) ? cursor
							.getLong(0)
							: 0);
		}
		finally {
			if (cursor != null)
				cursor.Dispose();
		}

		valueDict.putText("spine_id",
				currentNode.GetAttr("data-ot-spine"));
		long rowId = this.mDb.insertRow("block_index", valueDict);

		// The row id replaces the placeholder, and the temporary attributes are dropped so only
		// data-block_id stays in the output.
		currentNode.SetAttr("data-block_id",
				OTString.fromLong(rowId).value);
		currentNode.RemoveAttr("data-ot-wordhash");
		currentNode.RemoveAttr("data-ot-wordcount");
		currentNode.RemoveAttr("data-ot-spine");
	}
	else {
		IndexedIterable<otXmlNode> children = currentNode
				.GetChildren();
		int numChildren = children.Length();
		for (int i = 0; i < numChildren; ++i) {
			otXmlElement child = asType(children.GetAt(i),
					otXmlElement.class);
			if (child != null) {
				this._assignBlockIds(child);
			}
		}
	}
}

/**
 * Depth-first search over element descendants that stops at the first block element found.
 */
public static boolean _containsBlockTag(otXmlElement tag)
{
	IndexedIterable<otXmlNode> children = tag.GetChildren();
	int numChildren = children.Length();
	boolean containsBlockTag = false;
	for (int i = 0; !containsBlockTag
			&& i < numChildren; ++i) {
		otXmlElement child = asType(children.GetAt(i),
				otXmlElement.class);
		if (child != null) {

			if (otPubBuilder.IsBlockElement(child)
					|| otDomAssignBlockIds
							._containsBlockTag(child)) {
				containsBlockTag = true;
			}
		}
	}
	return containsBlockTag;
}

/**
 * Walks the node tree and hands each block's DOM path and packed physical location to the
 * block_index row selected by the id in data-block_id. The ids must already come from
 * _assignBlockIds. Children of non-element nodes are not visited.
 */
public void SaveBlocksLocations(otPubDomNode node)
{
	otXmlNode xmlNode = node.GetNode();
	if (xmlNode instanceof otXmlElement) {
		otXmlElement element = asType(xmlNode,
				otXmlElement.class);
		if (element.GetAttr("data-block_id") != null) {
			OTString tmpBlockId = OTString.fromString(
					element.GetAttr("data-block_id"));
			long blockId = StringUtil
					.parseLeadingLong(tmpBlockId.value);
			otEPubLocation physicalLocation = node
					.GetLocation().getPhysicalLocation();

			ValueDictionary valueDict = new ValueDictionary();
			valueDict.putText("dom",
					element.GetDOMPathToThisElement(true,
							true));
			valueDict.putLong("file_io_location",
					physicalLocation.getPacked());
			ValueList whereArgs = new ValueList();
			whereArgs.appendLong(blockId);
			this.mDb.insertRowWithTableAndClause("block_index",
					valueDict,
					"WHERE id = ?",
					whereArgs);
		}

		PcList<otPubDomNode> children = node.GetChildren();
		int numChildren = children != null ? children.size() : 0;
		for (int i = 0; i < numChildren; ++i) {
			this.SaveBlocksLocations(children.getAt(i));
		}
	}
}

@Override
public void DidEndWordAtOffsetInString(QueryParser2 parser,
		OTString partialWord, int offset, OTString word,
		SortableList<AttributeMap> attributes)
{
	// Each finished word adds one entry, so the collector's size is the block's word count.
	this.mWordCollectorForHashing.add(partialWord);
}

@Override
public void DidFindPunctuationAtOffsetInString(
		QueryParser2 parser, OTString partialWord, int offset,
		OTString word, AttributeMap attributes)
{
}

@Override
public boolean DidFindTextInWordAtOffsetInString(
		QueryParser2 parser, OTString partialWord, int offset,
		OTString word, AttributeMap attributes)
{
	return true;
}

@Override
public void DidFindWhitespaceAtOffsetInString(
		QueryParser2 parser, OTString partialWord, int offset,
		OTString word, AttributeMap attributes)
{
}

@Override
public void DidStartWordAtOffsetInString(
		QueryParser2 parser, int id, OTString decryptedWord,
		AttributeMap attributes)
{
}

@Override
public String TextForDecryptWordId(QueryParser2 parser, int id,
		OTString decryptedWord, AttributeMap attributes)
{
	return null;
}
	private SqliteDatabase	mDb;
	/**
	 * Words of the open block; only the size is read, as the word count and for the 50-word
	 * threshold.
	 */
	private SortableList<OTString>	mWordCollectorForHashing;
	/**
	 * Text of the open block, hashed into data-ot-wordhash.
	 */
	private MutableString	mTextContentInBlockCollector;
	/**
	 * Block still awaiting its attributes; it is closed at the next boundary that opens a block or
	 * at the end of Transform.
	 */
	private otXmlElement	mCurrentBlockTag;
	private QueryParser2	mWordTagger;
	/**
	 * Set at the start of each Transform and cleared by the first boundary that opens a block.
	 */
	private boolean			mForceBlockIdForNextBlockTag;

}
