/*
 * Replaces each word of a document's body text with an encoded dictionary handle and builds the
 * dictionary that maps handles back to words. Transform runs two passes. _collectWords counts
 * every word in the body and adds the sorted entries to the DictionaryBuilder. _replaceWords then
 * empties each text node and re-parses its text with QueryParser2, whose callbacks rebuild the
 * node: whitespace and punctuation are copied back as they were, and each word becomes a marker
 * built from "|#", a handle and "#|". The mDRM fields carry one word's state between callbacks,
 * because a word can be reported in pieces across several text nodes. WriteDictionaryToFile writes
 * the finished dictionary as one record, through a CryptoWriteStream when asked to encrypt.
 */
package core.otEPubBuilder.builder.domTransforms;

import core.otEPubBuilder.builder.otPubBuilder;
import core.otEPubBuilder.docBuilder.BuildMessageLog;
import core.otEPubBuilder.docBuilder.WordAndOccurrences;
import core.otFoundation.xml.dom2.otDomTree;
import core.otFoundation.xml.sax2.nodes.otXmlElement;
import core.otFoundation.xml.sax2.nodes.otXmlNode;
import core.otFoundation.xml.sax2.nodes.otXmlTextNode;

import unnamed.AttributeMap;
import unnamed.Base64Codec;
import unnamed.ComparableObject;
import unnamed.FileBase;
import unnamed.FileEntry;
import unnamed.FolderEntry;
import unnamed.IndexedIterable;
import unnamed.ManifestItem2;
import unnamed.MutableString;
import unnamed.OTString;
import unnamed.PcList;
import unnamed.QueryParser2;
import unnamed.WordBreakListener;
import unnamed.SortableList;
import unnamed.TextSource;
import unnamed.ByteBuf;
import unnamed.CryptoWriteStream;
import unnamed.WritableStream;
import unnamed.DictionaryBuilder;

public class otDomEncryptWords
		extends
			ComparableObject
		implements
			WordBreakListener
{
	public otDomEncryptWords(BuildMessageLog log)
	{
		this.mDictionaryBuilder = new DictionaryBuilder(log);

		// Registers this object as the tagger's listener, so parsed text comes back through the
		// callbacks below.
		this.mWordTagger = new QueryParser2();
		this.mWordTagger.setListener(this);
		this.mWordTagger.reset();

		this.mDRMCurrentText = null;
		this.mDRMStartedWord = false;
		this.mDRMCurrentNodeForCurrentText = null;

	}

	public void Transform(otDomTree domTree)
	{
		otXmlElement bodyTag = domTree.GetBodyElement();
		if (bodyTag == null)
			return;

		this._collectWords(bodyTag);
		// Clears tagger state left from the counting pass before the replacement pass.
		this.mWordTagger.reset();
		this._replaceWords(bodyTag);
		// The last word in the body is written into its node only when this flush ends it.
		this.mWordTagger.flush();
	}

	/**
	 * Writes the dictionary record to OEBPS/indexes/dictionary.otd under the given folder and
	 * returns a manifest item for that path; the record is built around FileBase's header size.
	 */
	public TextSource WriteDictionaryToFile(
			FolderEntry currentWorkingFolder, boolean shouldBeEncrypted,
			ByteBuf key)
	{
		String wordDictionaryFileLocation = "OEBPS/indexes/";
		String wordDictionaryFileName = "dictionary.otd";
		FolderEntry wordDictionaryFolder = currentWorkingFolder
				.getFolder(wordDictionaryFileLocation,
						3);
		FileEntry wordDictionaryEntry = wordDictionaryFolder
				.getFileEntry(wordDictionaryFileName,
						2);
		ManifestItem2 wordDictionaryManifestItem = new ManifestItem2(
				"otIndex_wordDictionary", "indexes/dictionary.otd",
				"application/otd");
		FileBase wordDictionaryFileBase = FileBase
				.CreateInstance();
		try {
			wordDictionaryFileBase.SetFileReference(wordDictionaryEntry);
			// With encryption the record passes through a CryptoWriteStream over the same file;
			// otherwise it is written to the file base directly.
			WritableStream wordDictWritableStream = shouldBeEncrypted
					? new CryptoWriteStream(wordDictionaryFileBase, key,
									1)
					: wordDictionaryFileBase;
			try {
				wordDictWritableStream.OpenWriteOnly();
				int wordDictionaryHeaderSize = FileBase
						.MelvoVioBinaryHeaderSize();
				ByteBuf encodedRecord = this.mDictionaryBuilder
						.buildRecord(wordDictionaryHeaderSize);
				wordDictWritableStream.Write(encodedRecord.getBytes(),
						encodedRecord.getLimit());
			} finally {
				if (wordDictWritableStream != null)
					wordDictWritableStream.Dispose();
			}
		} finally {
			if (wordDictionaryFileBase != null)
				wordDictionaryFileBase.Dispose();
		}

		return wordDictionaryManifestItem;
	}

	/**
	 * Counts words in a map keyed by word, sorts the WordAndOccurrences entries by their natural
	 * order and adds each word once to the builder, so every word is registered before the second
	 * pass asks for handles.
	 */
	public void _collectWords(otXmlNode node)
	{
		AttributeMap dictionary = new AttributeMap();
		this.mWordTagger.reset();
		this._collectWords(node, dictionary);
		this.mWordTagger.flush();
		SortableList<WordAndOccurrences> dictionaryEntries = asType(
				dictionary.values(), SortableList.class);
		dictionaryEntries.sortNatural();
		for (int i = 0; i < dictionaryEntries.size(); ++i) {
			WordAndOccurrences tmpWord = asType(
					dictionaryEntries.getAt(i),
					WordAndOccurrences.class);
			this.mDictionaryBuilder
					.addWord(tmpWord.getWord().value);
		}
	}

	public void _collectWords(otXmlNode node,
			AttributeMap dictionary)
	{
		otXmlTextNode textNode = node instanceof otXmlTextNode
				? (otXmlTextNode) (node)
				: null;
		OTString textNodeOtString = null;
		if (textNode != null)
			textNodeOtString = OTString
					.fromString(textNode.GetText());
		// Empty or blank text adds nothing; an element node recurses into its children instead.
		if (textNodeOtString != null
				&& textNodeOtString.value.length() > 0
				&& !Base64Codec.isBlank(textNodeOtString)) {
			// Index the node text replacement
			//

			PcList<OTString> tmpWordList = QueryParser2
					.splitWords(textNodeOtString, true);
			for (int j = 0; j < tmpWordList.size(); ++j) {
				OTString word = tmpWordList.getAt(j);
				WordAndOccurrences dictionaryEntry = asType(
						dictionary.get(word),
						WordAndOccurrences.class);
				// The first sighting stores the word with count 1 and repeats only raise the
				// count, so a duplicate never adds a second entry.
				if (dictionaryEntry == null) {
					dictionaryEntry = new WordAndOccurrences();
					dictionaryEntry.setWord(word);
					dictionaryEntry.setNumOccurrences(1);
					dictionary.put(word, dictionaryEntry);
				}
				else {
					dictionaryEntry.setNumOccurrences(
							dictionaryEntry.getNumOccurrences()
									+ 1);
				}
			}

		}
		else if (node instanceof otXmlElement) {
			otXmlElement tmpElem = asType(node,
					otXmlElement.class);
			IndexedIterable<otXmlNode> children = tmpElem
					.GetChildren();
			int numChildren = children.Length();
			for (int i = 0; i < numChildren; ++i) {
				this._collectWords(children.GetAt(i), dictionary);
			}
		}
	}

	public void _replaceWords(otXmlNode node)
	{
		otXmlTextNode textNode = node instanceof otXmlTextNode
				? (otXmlTextNode) (node)
				: null;
		// The text is taken out first because every callback appends to the node's current text,
		// so the node ends up holding only what the parser reports back; blank text also passes
		// through, its whitespace re-appended by the whitespace callback.
		if (textNode != null && node.GetText().length() > 0) {
			// Write out the word replacement
			//
			String textReplace = node.GetText();
			textNode.SetText("");

			AttributeMap userData = new AttributeMap();
			// The node travels as user data so each callback knows which text node to append to.
			userData.put("node", node);

			OTString textReplaceOT = new OTString(textReplace);
			this.mWordTagger.parseText(textReplaceOT, userData);
		}
		else {
			if (node instanceof otXmlElement) {
				otXmlElement tmpNode = asType(node, otXmlElement.class);

				// Flushing at a word-break element ends any open word, so no word joins text from
				// both sides of it.
				if (otPubBuilder
						.IsWordBreakElement(tmpNode)) {
					this.mWordTagger.flush();
					this.mWordTagger.reset();
				}
				IndexedIterable<otXmlNode> children = tmpNode
						.GetChildren();
				int numChildren = children.Length();
				for (int i = 0; i < numChildren; ++i) {
					this._replaceWords(children.GetAt(i));
				}
			}
		}
	}

	@Override
	public void DidStartWordAtOffsetInString(
			QueryParser2 parser, int id, OTString decryptedWord,
			AttributeMap attributes)
	{
		// Starts an empty buffer for the new word; no piece of it has been written yet.
		this.mDRMCurrentText = null;
		this.mDRMCurrentText = new MutableString();
		this.mDRMStartedWord = false;
		this.mDRMCurrentNodeForCurrentText = null;
	}

	@Override
	public boolean DidFindTextInWordAtOffsetInString(
			QueryParser2 parser, OTString partialWord, int offset,
			OTString word, AttributeMap attributes)
	{
		// Write in the accumulated word, since we're starting a new
		// substring
		//
		otXmlTextNode tmpWordNode = asType(
				attributes.getValue("node"), otXmlTextNode.class);
		// Relies on DidStartWordAtOffsetInString having created mDRMCurrentText for this word.
		if (this.mDRMCurrentText.buffer.length() > 0 &&
									this.mDRMCurrentNodeForCurrentText != null) {

			MutableString translatedText = new MutableString(
					this.mDRMCurrentNodeForCurrentText.GetText());
			// Each piece gets its own handle, encoded from what addWord returns for the piece's
			// text.
			OTString availableHandle = Base64Codec.encodeWord(
					this.mDictionaryBuilder.addWord(
							this.mDRMCurrentText.buffer.toString()));
			if (this.mDRMStartedWord)
				translatedText.appendString("|#@@@");
			else {
				translatedText.appendString("|#@");
				this.mDRMStartedWord = true;
			}
			translatedText.appendOtString(availableHandle);
			translatedText.appendString("#|");

			this.mDRMCurrentNodeForCurrentText.SetText(
					translatedText.buffer.toString());
		}

		this.mDRMCurrentText.setOtString(partialWord);
		// The buffered piece is written into the text node that held it, which may differ from the
		// previous piece's node.
		if (this.mDRMCurrentNodeForCurrentText != tmpWordNode) {
			this.mDRMCurrentNodeForCurrentText = null;
			this.mDRMCurrentNodeForCurrentText = tmpWordNode;
		}

		return true;
	}

	@Override
	public void DidEndWordAtOffsetInString(
			QueryParser2 parser, OTString partialWord, int offset,
			OTString word, SortableList<AttributeMap> attributes)
	{
		// Write out the accumulated word since we have one
		//
		if (this.mDRMCurrentText.buffer.length() > 0 &&
									this.mDRMCurrentNodeForCurrentText != null) {

			MutableString translatedText = new MutableString(
					this.mDRMCurrentNodeForCurrentText.GetText());
			OTString availableHandle = Base64Codec.encodeWord(
					this.mDictionaryBuilder.addWord(
							this.mDRMCurrentText.buffer.toString()));
			if (this.mDRMStartedWord)
				translatedText.appendString("|#@@");
			else {
				translatedText.appendString("|#");
				this.mDRMStartedWord = true;
			}
			translatedText.appendOtString(availableHandle);
			translatedText.appendString("#|");

			this.mDRMCurrentNodeForCurrentText.SetText(
					translatedText.buffer.toString());
		}

		// Clear the current text state
		//
		this.mDRMCurrentNodeForCurrentText = null;
		this.mDRMCurrentText.clear();
	}

	@Override
	public void DidFindWhitespaceAtOffsetInString(
			QueryParser2 parser, OTString partialWord, int offset,
			OTString word, AttributeMap attributes)
	{
		// Whitespace is appended unchanged, keeping it in place between the word markers.
		otXmlTextNode tmpWordNode = asType(
				attributes.getValue("node"), otXmlTextNode.class);

		MutableString translatedText = new MutableString(
				tmpWordNode.GetText());
		translatedText.appendOtString(partialWord);
		tmpWordNode.SetText(translatedText.buffer.toString());
	}

	@Override
	public void DidFindPunctuationAtOffsetInString(
			QueryParser2 parser, OTString partialWord, int offset,
			OTString word, AttributeMap attributes)
	{
		// Punctuation is appended unchanged, like whitespace, rather than turned into a handle.
		otXmlTextNode tmpWordNode = asType(
				attributes.getValue("node"), otXmlTextNode.class);

		MutableString translatedText = new MutableString(
				tmpWordNode.GetText());
		translatedText.appendOtString(partialWord);
		tmpWordNode.SetText(translatedText.buffer.toString());
	}

	@Override
	public String TextForDecryptWordId(QueryParser2 parser,
			int id, OTString decryptedWord, AttributeMap attributes)
	{

		// Looks the word up by id in the dictionary builder.
		return this.mDictionaryBuilder.getWord(id);
	}

	private DictionaryBuilder	mDictionaryBuilder;
	private QueryParser2			mWordTagger;
	/**
	 * Text of the word piece waiting to be written; cleared at the end of each word.
	 */
	private MutableString			mDRMCurrentText;
	/**
	 * True once a piece of the current word has been written, which selects the later marker
	 * forms.
	 */
	private boolean					mDRMStartedWord;
	/**
	 * Text node that receives the buffered piece.
	 */
	private otXmlTextNode			mDRMCurrentNodeForCurrentText;

}
