/*
 * Splits a search string into terms at spaces and '|', keeping each parenthesised group as a
 * single term. It also picks up a count modifier such as 5w, 3v or 2c (kind 0, 1 or 2), optionally
 * followed by o for exact. The constructor does all the parsing and fills the public fields, and
 * orMode becomes 1 once a '|' appears. hasNestedGroup re-parses group contents recursively.
 */
package unnamed;

public final class QueryParser
	extends ComparableObject
{
	private String query;

	public boolean matchAll;
	public boolean exact;

	public SortableList<OTString> terms;

	public int orMode;

	public int kind;
	public int value;

	private void addTerm(OTString term)
	{
		if (term != null && (term.value.length() > 0))
			this.terms.add(term);
	}

	public QueryParser(String query, boolean isRR)
	{
		this.query = query;
		this.matchAll = false;
		this.exact = false;
		this.terms = new SortableList<OTString>(5, 5);
		this.orMode = 0;

		if (isRR)
		{
			this.kind = 1;
			this.value = 0;
		}
		else
		{
			this.kind = 0;
			this.value = 20;
		}

		this.exact = false;

		MutableString word = new MutableString();

		int offset;

		OTString queryStr = OTString.fromString(this.query);

		for (int i=0; i < this.query.length(); )
		{
			char ch = this.query.charAt(i);
			switch (ch)
			{
				case ' ':
					if (word.buffer.length() > 0)
					{
						addTerm(word.ToOTString());
						word.clear();
					}
					while ((++i < this.query.length()) && 
						this.query.charAt(i) == ' ') {}
					break;

				case '(':
					// The term runs from '(' through the index that findClosingParen returns, so
					// both parentheses stay in it.
					offset = SearchQueryParser.findClosingParen(this.query, i) + 1;
					this.addTerm(queryStr.substring(i, offset));
					i = offset;
					break;

				case '|':
					if (word.buffer.length() > 0)
					{
						this.addTerm(word.ToOTString());
						word.clear();
					}
					this.orMode = 1;
					i++;
					break;

				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					// Digits accumulate until w, v or c ends the modifier, or another character
					// stops the scan; the modifier only counts if it ends the query or is followed
					// by a space. Otherwise only the first digit joins the current word and
					// scanning resumes at the next character, so 5vx becomes the term 5vx.
					int j = i;
					boolean done = false;
					boolean success = false, exact = false;
					int localValue = 0, localKind = -1;
					while (!done && !success && j < this.query.length())
					{
						ch = this.query.charAt(j);
						switch (ch)
						{
							case 'w':
								localKind = 0;
								success = true;
								break;
							case 'v':
								localKind = 1;
								success = true;
								break;
							case 'c':
								localKind = 2;
								success = true;
								break;
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								localValue *= 10;
								localValue += (this.query.charAt(j) - 48);
								break;
							default:
								done = true;
								break;
						}
						j++;
					}

					if (success && j < this.query.length())
					{
						ch = this.query.charAt(j);
						if (ch == 'o')
						{
							exact = true;
							j++;
						}
					}

					if (j == this.query.length())
					{
						// A modifier that closes a query with no earlier words, such as 5v alone,
						// sets matchAll, and the term list is then cleared.
						this.matchAll = success && (terms.size() == 0 && word.buffer.length() == 0);
					}
					else if (success && this.query.charAt(j) != ' ')
					{
						success = false;
					}

					if (success)
					{
						this.value = localValue;
						this.kind = localKind;
						this.exact = exact;
						i = j;
					}
					else
					{
						word.appendChar(this.query.charAt(i));
						i++;
					}

					break;

				default:
					word.appendChar(this.query.charAt(i));
					i++;
					break;
			}
		}

		if (word.buffer.length() > 0)
			addTerm(word.ToOTString());

		if (matchAll)
			terms.clear();
	}

	/**
	 * Returns true when the query has no top-level '|'. Otherwise it returns true only when some
	 * parenthesised term, with its first and last characters removed, passes the same test.
	 * Examples: a|b gives false, a|(b c) gives true, and a|(b|c) gives false.
	 */
	public static boolean hasNestedGroup(OTString query)
	{
		QueryParser p = new QueryParser(query.value, true);
		boolean result = true;
		
		if (p.orMode != 0)
		{
			SortableList<OTString> terms = p.terms;
			result = false;
			int i = 0;
			while (!result && i < terms.size())
			{
				OTString s = terms.getAt(i);

				MutableString t = s.getEncoding();

				if (t.charAt(0) == '(')
				{
					t.deleteCharAt(t.buffer.length()-1);
					t.deleteCharAt(0);
					result = hasNestedGroup(t.ToOTString());
				}
				i++;
			}
		}

		return result;
	}

}
