/*
 * Orders items by integer id. Each id is decoded through the suffix-array index and rotated by
 * rotate, and the two results are compared character by character, with a shorter prefix sorting
 * first. compareItems unboxes Integer items into the same comparison.
 */
package unnamed;

public final class RotatedStringComparator
	extends ComparableObject
	implements TypedComparator, IntComparator
{
	private SuffixArrayIndex index;
	private String alphabet;

	@Override
	public final int compareItems(Object left, Object right)
	{
		int leftVal = ((Integer)left).intValue();
		int rightVal = ((Integer)right).intValue();

		return this.compare(leftVal, rightVal);
	}

	public RotatedStringComparator(SuffixArrayIndex index, String alphabet)
	{
		this.index = index;
		this.alphabet = alphabet;
	}

	@Override
	public final int compare(int left, int right)
	{
		int resultCode = 0;
        boolean done = false; 
        int i = 0;

        String str1 = rotate(this.index.decodeString(left));
        int len1 = str1.length();
        String str2 = rotate(this.index.decodeString(right));
        int len2 = str2.length();

        while (!done)
        {
            if (len1 == i && len2 == i)
            {
                resultCode = 0;
                done = true;
            }
            else if (len1 == i)
            {
                resultCode = -1;
                done = true;
            }
            else if (len2 == i)
            {
                resultCode = 1;
                done = true;
            }
            else
            {
                char ch1 = str1.charAt(i);
                char ch2 = str2.charAt(i);

                if (ch1 < ch2)
                {
                    resultCode = -1;
                    done = true;
                }
                else if (ch1 > ch2)
                {
                    resultCode = 1;
                    done = true;
                }
                else
                {
                    i++;
                }
            }
        }

		return resultCode;
	}

	private String rotate(String str)
	{
		int i, n = 0, len = str.length();
		int lenPosList = this.alphabet.length();
		int alphabetPos = 0;
		boolean done = false;

		// lookup the alphabet position of the 
		// first letter that is in the alphabet

		for (i=0; !done && (i < len); i++)
		{
			char ch = str.charAt(i);
			for (n=0; n < lenPosList; n++)
			{
				if (ch == this.alphabet.charAt(n))
				{
					// The rotation start comes from the alphabet index n of the first string
					// character found in the alphabet, reduced to 0..len-1 as (n-1) mod len.
					// Example: with alphabet abc, string abc finds 'a' at n 0, giving start 2 and
					// the result cab; string cab finds 'c' at n 2, giving start 1 and the result
					// abc.
					alphabetPos = ((n - 1) % len + len) % len;
					done = true;
					break;
				}
			}
		}

		// The modulus above only runs inside the loop, where len is at least 1. A string with no
		// alphabet character, including an empty one, is returned unchanged.
		if (!done) 
		{
			// early exit
			return str;
		}

		char[] buf = new char[len];
		int j;

		// rotate into buffer 

		for (i=0, j=alphabetPos; j < len; i++, j++)
		{
			buf[i] = str.charAt(j);
		}

		for (j=0; j < alphabetPos; j++,i++)
		{
			buf[i] = str.charAt(j);
		}

		return (new OTString(buf, len).value);
	}
}
