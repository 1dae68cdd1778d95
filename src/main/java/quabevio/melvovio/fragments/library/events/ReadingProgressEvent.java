/*
 * Carries a product id and its reading progress text. Both values are stored exactly as given and
 * are only readable afterwards.
 */
package quabevio.melvovio.fragments.library.events;

public class ReadingProgressEvent {
	private long productId;
	private String progressString;
	
	public ReadingProgressEvent(long productId, String progressString) {
		this.productId = productId;
		this.progressString = progressString;
	}
	
	public long getProductId() {
		return productId;
	}
	
	public String getProgressString() {
		return progressString;
	}
}
