package unnamed;

/**
 * RedeemPromotionCallback
 * <p>
 * Interface for listeners told whether a promotion code was redeemed for the account.
 */
public interface RedeemPromotionCallback extends Listener
{
	/**
	 * Invoked once the server has answered; success is false when the code was refused or no
	 * answer came.
	 */
	public abstract void HandleRedeem(boolean success);
}
