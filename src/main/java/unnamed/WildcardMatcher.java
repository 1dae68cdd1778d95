package unnamed;

/**
 * '*' matches any run of characters and '?' exactly one; every other character matches itself.
 */
public final class WildcardMatcher extends ComparableObject
{
	public final boolean matches(String string, String pattern)
	{
		return this.matchFrom(string, pattern, 0, 0);
	}

	private boolean matchFrom(String string, String pattern, int stringStart, int patternStart)
	{
		int stringLength = string.length();
		int patternLength = pattern.length();
		MutableString wildcards = new MutableString(new char[] { '*', '?', 0 });
		int nextMetaLoc;
		char nextMeta;
		boolean returnCode = false;
		boolean done = false;

		//Termination conditions
		if (patternStart > patternLength || 
			stringStart > stringLength) 
		{
			done = true;
		}
		else 
		{
			if (patternLength == patternStart) 
			{
                returnCode = (stringLength-stringStart) > 0 ? false : true;
                done = true;
			}
			else 
			{
                // A lone trailing '*' matches whatever is left. Against an exhausted string,
                // a leading '*' matches empty and the rest is tried; anything else fails.
                if ((patternLength-patternStart) == 1 && pattern.charAt(patternStart) == '*') 
				{
					returnCode = true;
					done = true;
				}
				else if (stringLength == stringStart)
				{
					if (pattern.charAt(patternStart) == '*')
					{
						returnCode = matchFrom(string, pattern, stringStart, patternStart + 1);
					}
					done = true;
				}
			}
		}

		if (!done)
		{
			OTString pat = new OTString(pattern);
			nextMetaLoc = pat.indexOfAny(
				patternStart, 
				wildcards.buffer.toString()
			);

			if (nextMetaLoc < 0) 
			{ 
				// There isn't any more metacharacters, so check to
				// see if the rest of string==pattern
				int len = patternLength - patternStart;
				if ((stringLength-stringStart) == len &&
					(Base64Codec.compareRegion(string, stringStart, pattern, patternStart, len)
						== 0)) 
				{
					returnCode = true;
				}
			}
			else 
			{
				// A literal run before the next wildcard must match in place.
				if (nextMetaLoc != patternStart)
				{
					// Skip past the next non-metacharacter in the pattern
					if (Base64Codec.compareRegion(
							string, 
							stringStart, 
							pattern, 
							patternStart,  
							nextMetaLoc - patternStart
						) == 0) 
					{
						returnCode = matchFrom(
                        	string, 
							pattern, 
							stringStart + nextMetaLoc - patternStart,	
                        	nextMetaLoc
                    	);
					}
				}
				else 
				{
					OTString str = new OTString(string);
					nextMeta = pattern.charAt(patternStart);
					// '?' consumes exactly one string character.
					if (nextMeta != '*') 
					{
						// Single character match, skip past this character
						// in the string and pattern	
						returnCode = matchFrom(
                        	string,
                        	pattern, 
							stringStart + 1,
                        	patternStart + 1
						);
					}
					else
					{
						// Determine where this wildcard sequence ends

						int matchPos = -1;
						if (nextMetaLoc < patternLength-1) {
							matchPos = pat.indexOfAny(
								nextMetaLoc+1, 
								wildcards.buffer.toString()
							);
						}

						if (matchPos >= 0)
						{
							nextMeta = pattern.charAt(matchPos);

							// When another '*' comes next, the leftmost occurrence of the literal
							// between them is enough, because the later '*' can absorb anything a
							// later occurrence would skip.
							if (nextMeta == '*') {
								// The metacharacter following this one is also *

								int start = matchPos - patternStart - 1;
								int found = str.indexOfRange(
									stringStart,
									pattern, 
									patternStart+1, 
									start
								);

								if (found < 0) {
									// This wildcard sequence doesn't match the remaining string

								}
								else 
								{
									// Ok, we have consumed up all of the non-wild characters 
									// in the sequence, now go forward and see if we match the
									// next section.

									returnCode = matchFrom(
										string, 
										pattern, 
										found + start, 
										matchPos
									);
								}
							}
							else {
								// When '?' comes next, every occurrence is tried, since a
								// fixed-width '?' cannot absorb a misplaced start.
								int literalLength = matchPos-patternStart-1;

								while (!returnCode && stringStart >= 0) 
								{
									stringStart = str.indexOfRange(
										stringStart,
										pattern,
										patternStart+1,
										literalLength
									);
									if (stringStart >= 0)
									{
										returnCode = matchFrom(
											string, 
											pattern, 
											stringStart+literalLength, 
											matchPos
										);
										// Moves past this occurrence to find the next one.
										stringStart++;
									}
								}
							}
						}
						else
						{
							// Find if characters match to end of pattern

							int len = patternLength-patternStart-1;

							// A literal after the last '*' must end the string. Checking only at
							// suffix position m keeps it from overlapping text already matched.
							// Example: *.txt on a.txt checks at 1.
							if (len <= stringLength - stringStart)
							{
								int m = stringLength - len;

								if (str.indexOfRange(
									m,
									pattern, 
									patternStart + 1, 
									len
								) == m) 
								{
									returnCode = true;
								}
							}
						}
					}
				}
			}
		}
		return returnCode;
	}
}
