package unnamed;

/**
 * AccountStateListener
 * <p>
 * Interface for listeners handed an account state.
 *
 */
public interface AccountStateListener extends Listener
{
	/**
	 * Invoked with an account state for the listener to apply.
	 */
	public abstract void HandleAccount(AccountState state);
}
