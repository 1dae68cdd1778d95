/*
 * A listener callback that receives a DailyReadingButton through accept.
 */
package unnamed;

public interface ItemCallback extends Listener
{
	void accept(DailyReadingButton v);
}
