/*
 * Checks the integer logarithm, rounding and power helpers against hand-worked values.
 */
package core.otFoundation.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** otMath: the engine's integer/rounding helpers (first engine file in the build). */
public class otMathTest {

    @Test
    public void logBase2() {
        assertEquals(0, otMath.logBase2Floor(1));
        // Floor of log2: 40 lies between 32 and 64, so the result is 5. For the ceiling below,
        // 1000 lies between 512 and 1024, so the result is 10.
        assertEquals(5, otMath.logBase2Floor(40));
        assertEquals(16, otMath.logBase2Floor(0x1FFFF));
        assertEquals(30, otMath.logBase2Floor(Integer.MAX_VALUE));
        assertEquals(3, otMath.logBase2Ceiling(8));
        assertEquals(3, otMath.logBase2Ceiling(5));
        assertEquals(10, otMath.logBase2Ceiling(1000));
    }

    @Test
    public void ceilingAndFloorRoundAwayFromTruncation() {
        // Negative inputs show these differ from an int cast, which truncates toward zero:
        // floor(-2.3) is -3 where the cast gives -2.
        assertEquals(3, otMath.ceiling(2.3));
        assertEquals(-2, otMath.ceiling(-2.3));
        assertEquals(2, otMath.ceiling(2.0));
        assertEquals(-3, otMath.floor(-2.3));
        assertEquals(2, otMath.floor(2.7));
        assertEquals(-2, otMath.floor(-2.0));
    }

    @Test
    public void powBySquaring() {
        assertEquals(243, otMath.pow(3, 5));
        assertEquals(1, otMath.pow(7, 0));
        assertEquals(1024, otMath.pow(2, 10));
        assertEquals(-8, otMath.pow(-2, 3));
    }
}
