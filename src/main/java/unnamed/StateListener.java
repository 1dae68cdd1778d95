/*
 * Listener contract with an event callback that takes a CancelToken, plus a reset.
 */
package unnamed;

public interface StateListener extends Listener
{
	void onEvent(CancelToken param);

	void reset();
}
