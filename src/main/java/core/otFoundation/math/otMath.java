package core.otFoundation.math;

public class otMath
{
	public static final double Pi = Math.PI;

	// static long abs(long)
	public static long abs( long value )
	{
		return Math.abs( value );
	}

	// static long round(double)
	public static long round( double value )
	{
		return Math.round( value );
	}

	// static int logBase2Ceiling(int)
	public static int logBase2Ceiling( int value )
	{
		// Rounds up unless value is an exact power of two. For example, 5 gives floor 2, and 4 is
		// not 5, so the result is 3. 8 stays 3.
		int idx = logBase2Floor( value );
		if( value != (1 << idx) )
		{
			idx++;
		}
		return idx;
	}

	// static int ceiling(double)
	public static int ceiling( double value )
	{
		// The cast truncates toward zero, so only positive fractions need one added: 2.3 gives 3,
		// and -2.3 gives -2.
		int rounded = (int)value;

		return ((value > 0) && (value > rounded)) ? (rounded + 1) : rounded;
	}

	// static int floor(double)
	public static int floor( double n )
	{
		// The cast truncates toward zero, so only negative fractions need one taken off: -2.3
		// gives -3, and 2.7 gives 2.
		int rounded = (int)n;

		return ((n < 0) && (n < rounded)) ? (rounded - 1) : rounded;
	}

	// static int logBase2Floor(int)
	public static int logBase2Floor( int x )
	{
		int idxMin, idxMax;

		// Picks the byte holding the highest set bit, then scans only that byte from the top down.
		// The mask leaves out bit 31, so the top range is 24..30. For example, 40 (binary 101000)
		// gives 5. Both 0 and 1 give 0.
		if( (0x7F000000 & x) != 0 )
		{
			idxMin = 24;
			idxMax = 30;
		}
		else if( (0x00FF0000 & x) != 0 )
		{
			idxMin = 16;
			idxMax = 23;
		}
		else if( (0x0000FF00 & x) != 0 )
		{
			idxMin = 8;
			idxMax = 15;
		}
		else
		{
			idxMin = 0;
			idxMax = 7;
		}

		boolean found = false;
		int idxBitMax = 0;
		for( int iBit = idxMax; iBit >= idxMin && !found; --iBit )
		{
			if( 0 != (x & (1 << iBit)) )
			{
				found = true;
				idxBitMax = iBit;
			}
		}
		return idxBitMax;
	}

	// static double max(double, double)
	public static double max( double a, double b )
	{
		return a > b ? a : b;
	}

	// static int max(int, int)
	public static int max( int a, int b )
	{
		return a > b ? a : b;
	}

	// static long max(long, long)
	public static long max( long a, long b )
	{
		return a > b ? a : b;
	}

	// static double min(double, double)
	public static double min( double a, double b )
	{
		return a < b ? a : b;
	}

	// static int min(int, int)
	public static int min( int a, int b )
	{
		return a < b ? a : b;
	}

	// static long min(long, long)
	public static long min( long a, long b )
	{
		return a < b ? a : b;
	}

	// static int pow(int, int)
	public static int pow( int x, int n )
	{
		// Square-and-multiply: 3^5 takes y=3, x=9, then x=81, then y=243. Products wrap silently
		// on int overflow, and n <= 0 returns 1.
		int y = 1;
		while( n > 0 )
		{
			if( (n & 0x01) > 0 )
			{
				y *= x;
			}
			n    >>= 1;
			x    *= x;
		}
		return y;
	}
}
