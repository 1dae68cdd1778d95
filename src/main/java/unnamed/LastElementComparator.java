/*
 * Orders int arrays only by the element at index length-1 of each, ignoring all earlier elements.
 */
package unnamed;

public final class LastElementComparator extends IntArrayComparator
{
	@Override
	public final int compareArrays(int[] left, int leftLen, int[] right, int rightLen)
	{
		if (left[leftLen-1] < right[rightLen-1])
			return -1;
		else if (left[leftLen-1] > right[rightLen-1])
			return 1;
		else
			return 0;
	}
}
