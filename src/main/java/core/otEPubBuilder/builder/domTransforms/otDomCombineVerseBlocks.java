package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otPubBuilder;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import org.apache.commons.lang3.StringUtils;

import unnamed.ComparableObject;
import unnamed.IndexedIterable;
import unnamed.OTString;
import unnamed.Base64Codec;

/**
 * Moves data-verse from a verse marker onto the block element beside it, so the verse is carried
 * by a block with a data-block_id. Blocks must already be numbered.
 */
public class otDomCombineVerseBlocks extends ComparableObject
{
	// DOM transform
	//
	public void Transform(otDomTree domTree)
	{
		otXmlElement bodyTag = domTree.GetBodyElement();
		if (bodyTag == null)
			return;

		this._combine(bodyTag);
	}

	public void _combine(otXmlElement currentNode)
	{
		IndexedIterable<otXmlNode> children = currentNode
				.GetChildren();
		int numChildren = children.Length();
		for (int i = 0; i < numChildren; ++i) {
			otXmlElement child = asType(children.GetAt(i),
					otXmlElement.class);
			if (child != null) {
				otXmlElement blockTag;
				otXmlElement emitTag;

				if (child.GetAttr("data-verse") != null
						&& child.GetAttr("data-block_id") == null) {

					// Fold the outer tag into the inner tag, as long
					// as the inner tag is a block tag itself. If that
					// isn't the case, they shouldn't be combined
					//
					blockTag = asType(this
							._getNextNonWhitespaceElement(currentNode,
									child),
							otXmlElement.class);
					// The inner node must be a block element without its own data-verse. A text
					// node or a second verse marker leaves the pair alone.
					if (!(blockTag != null
							&& otPubBuilder.IsBlockElement(blockTag))
							|| blockTag.GetAttr("data-verse") != null) {
						blockTag = null;
					}
					emitTag = child;
				}
				else if (child != null
						&& otPubBuilder.IsBlockElement(child)) {
					// Fold the following verse tag into this block tag
					emitTag = asType(this
							._getNextNonWhitespaceElement(currentNode,
									child),
							otXmlElement.class);
					// Only a following verse marker is folded in; otherwise nothing is moved.
					if (emitTag != null
							&& emitTag.GetAttr("data-verse") != null) {
						blockTag = child;
					}
					else {
						blockTag = child;
						emitTag = null;
					}
				}
				else {
					blockTag = null;
					emitTag = null;
				}

				if (emitTag != null && blockTag != null
						&& blockTag.GetAttr("data-block_id") != null) {
					// Move the verse attribute from the emitTag to the block tag
					//
					String dataVerseAttr = emitTag
							.GetAttr("data-verse");
					emitTag.RemoveAttr("data-verse");
					blockTag.SetAttr("data-verse", dataVerseAttr);

					// Remove the emitTag if it is an <a> tag with at most one attribute left
					if ((emitTag.GetName() == "a" || StringUtils.equalsIgnoreCase(
							emitTag.GetName(), "a"))
							&& emitTag.GetAttributes()
									.map.size() <= 1) {
						// When the removal is from this list, the loop re-examines index i, and
						// numChildren shrinks by one to match.
						boolean removedFromThisList = emitTag.GetParent() == currentNode;
						emitTag.GetParent().Remove(emitTag);
						if (removedFromThisList) {
							--i;
							--numChildren;
						}
						child = null; // Don't recurse here after a removal
					}
				}

				if (child != null) {
					this._combine(child);
				}
			}
		}
	}

	/**
	 * Returns the first element or non-blank text node inside currentNode, or, if there is none,
	 * the first one among the siblings after it. With currentNode null, it returns the first such
	 * child of nodeContainer. Returns null when nothing qualifies.
	 */
	public otXmlNode _getNextNonWhitespaceElement(
			otXmlNode nodeContainer, otXmlNode currentNode)
	{
		otXmlElement parentTag = asType(nodeContainer,
				otXmlElement.class);
		otXmlNode nextNonWhiteSpaceTag = null;
		if (parentTag != null) {
			IndexedIterable<otXmlNode> nodes = parentTag
					.GetChildren();
			int numNodes = nodes.Length();
			boolean foundCurrentTag = (currentNode == null);
			for (int i = 0; nextNonWhiteSpaceTag == null
					&& i < numNodes; ++i) {
				otXmlNode node = nodes.GetAt(i);
				if (!foundCurrentTag && node == currentNode) {
					nextNonWhiteSpaceTag = this
							._getNextNonWhitespaceElement(
									currentNode, null);
					foundCurrentTag = true;
				}
				else if (foundCurrentTag) {
					OTString textNode = node instanceof otXmlTextNode
							&& node.GetText() != null
									? new OTString(node
											.GetText())
									: null;
					if (node instanceof otXmlElement)
						nextNonWhiteSpaceTag = node;
					else if (textNode != null && textNode.value.length() > 0
							&& !Base64Codec.isBlank(textNode))
						nextNonWhiteSpaceTag = node;
				}
			}
		}
		return nextNonWhiteSpaceTag;
	}
}
