package unnamed;

import core.otFoundation.exception.otArgumentNullException;

/** Abstracts access to the lexicon tables. */
public final class LexiconRepository extends ComparableObject
{
	/**
	 * Set once in the constructor and never null after it, because a null argument throws.
	 */
	private EntityDatabase manager;
	
	/** Initializes a LexiconRepository abstraction over the specified data context. */
	public LexiconRepository(HitListener manager) { if (manager == null) throw new otArgumentNullException("manager"); this.manager = manager; manager.onHitCount(384); }
	
	/** Finds the Parsing row for the specified code. */
	public final Parsing findParsing(String code) { return manager.GetEntity(Parsing.tableName(), String.format("%1$s = ?", "code"), BindArguments.of(code), (rowId, dc) -> { return LexiconRepository.createParsing(rowId, dc); }); }
	
	/**
	 * Row factory for GetEntity; wraps the matched row ID in a Parsing bound to the same context.
	 */
	private static Parsing createParsing(Long rowId, EntityDatabase dc) {
		return new Parsing(rowId, dc);
	}

	/** Finds the Lexeme row with the specified row ID. */
	public final Lexeme findLexemeByRowId(String id) { return manager.GetEntity(Lexeme.tableName(), "rowid = ?", BindArguments.of(id), (rowId, dc) -> { return LexiconRepository.createLexeme(rowId, dc); }); }
	
	/**
	 * Used by findLexemeByRowId, which binds the string ID against rowid.
	 */
	private static Lexeme createLexeme(Long rowId, EntityDatabase dc) {
		return new Lexeme(rowId, dc);
	}
	
	/** Finds the Lexeme row with the specified lemma. */
	public final Lexeme findLexemeByLemma(String lemma) { return manager.GetEntity(Lexeme.tableName(), String.format("%1$s = ?", "lemma"), BindArguments.of(lemma), (rowId, dc) -> { return LexiconRepository.createLexemeByLemma(rowId, dc); }); }
	
	/**
	 * Used by findLexemeByLemma; builds the same Lexeme as createLexeme.
	 */
	private static Lexeme createLexemeByLemma(Long rowId, EntityDatabase dc) {
		return new Lexeme(rowId, dc);
	}
}
