package unnamed;

/**
 * Receives both the current id and the legacy user id on every change.
 */
public interface LoginListener extends Listener
{
	/**
	 * Notification delegate for being notified when the login has been changed.
	 */
	public void MelvoVioLoginHasChanged(long melvoVioId, long legacyUserId);
}
