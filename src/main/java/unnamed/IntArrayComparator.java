/*
 * Orders int blocks lexicographically by their stored data over their stated lengths.
 */
package unnamed;

public class IntArrayComparator extends ComparableObject implements TypedComparator
{
	@Override
	public final int compareItems(Object left, Object right)
	{
		IntBlockData leftBlock = (IntBlockData)left;
		IntBlockData rightBlock = (IntBlockData)right;
		return this.compareArrays(leftBlock.getData(), leftBlock.getLength(), rightBlock.getData(), rightBlock.getLength());
	}

	public int compareArrays(int[] left, int leftLen, int[] right, int rightLen)
	{
		int resultCode = 0;

		// A null array sorts after any non-null one. Otherwise elements are compared in order, and
		// when one array runs out first the shorter sorts first. Example: {1,2} against {1,2,0}
		// gives -1, and {1,3} against {1,2,9} gives 1.
		if (left == null && right == null)
		{
			resultCode = 0;
		}
		else
		{
			if (left == null)
			{
				resultCode = 1;
			}
			else if (right == null)
			{
				resultCode = -1;
			}
			else
			{
				boolean done = false;
				int pos = 0;

				while (!done)
				{
					if (leftLen == pos && rightLen == pos)
					{
						resultCode = 0;
						done = true;
					}
					else if (leftLen == pos)
					{
						resultCode = -1;
						done = true;
					}
					else if (rightLen == pos)
					{
						resultCode = 1;
						done = true;
					}
					else
					{
						if (left[pos] < right[pos])
						{
							resultCode = -1;
							done = true;
						}
						else if (left[pos] > right[pos])
						{
							resultCode = 1;
							done = true;
						}
						else
						{
							pos++;
						}
					}
				}
			}
		}
		return resultCode;
	}
}
