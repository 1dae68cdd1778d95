package unnamed;

/**
 * A Bible audio product whose verses are timed: getCalculator maps verses to track time spans.
 */
public interface Audiobook extends AudioBook
{
	AudioTimingCalculator getCalculator();
}
