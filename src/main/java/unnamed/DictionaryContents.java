/*
 * Presents a dictionary's words as a searchable contents entry, with each word being a child
 * entry. A `WordLookup` built over the database does both the listing and the searching, and
 * searches are limited to the given spine.
 */
package unnamed;

public class DictionaryContents	extends ComparableObject implements ContentsSource
{
	//region Ctor
	
	public DictionaryContents(EpubDatabase database, Spine scope)
	{
		this.dictionary = new WordLookup(database);
		this.scope = scope;
	}
	
	//endregion	
	
	//region Implementation of ContentsSource
	
	@Override
	public String GetTitle() { return Localizer.localize("toc_dictionary"); }

	@Override
	public final long getChildCount()
	{
		// Counts the rows of the word table through the lookup's data context.
		return dictionary.context.Query
		(
			"count(rowid)",
			DictWord.tableName(),
			SqliteDataContext.ScalarInt64
		);
	}

	@Override
	public final TypedArray2<ContentsEntry> getChildren()
	{
		// Passing null makes `search` return the primary words.
		return search(null);
	}

	@Override
	public final TypedArray2<ContentsEntry> search(String term)
	{
		TypedArray2<DictWord> found = null;
		// A null, empty or whitespace-only term returns the primary words; any other term is
		// searched within `scope`.
		if (term != null && term.length() != 0 && !RegexMatcher.matches(term, "^\\s*$"))
			found = dictionary.searchWords(term, this.scope);
		else
			found = dictionary.getPrimaryWords();

		int index = 0;
		// Sized to the number of words found, so the loop fills every slot in order.
		TypedArray2<ContentsEntry> result = new TypedArray2<ContentsEntry>(ContentsEntry.class, found.Length());

		for (DictWord word : found)
		{
			result.setAt(index, word);
			index += 1;
		}

		return result;
	}

	@Override
	public IdentifiedLocation GetLocation()
	{
		// Has no location of its own and cannot be selected; only its word children lead
		// somewhere.
		return null;
	}

	@Override
	public final boolean isSelectable()
	{
		return false;
	}

	@Override
	public boolean Equals(Object obj)
	{
		// Two instances are equal when they share a dictionary context. Objects that are not
		// contents entries are never equal.
		DictionaryContents that = obj instanceof ContentsEntry
			? ComparableObject.asType((ContentsEntry)obj, DictionaryContents.class)
			: null;
		if (that != null)
			return dictionary.isSameContext(that.dictionary);

		return false;
	}
	
	private WordLookup dictionary;
	private Spine scope;
	
	//endregion

}
