/*
 * Stores one text string passed to its constructor.
 */
package unnamed;

public class DeviceKey extends ComparableObject {

	private String text = "";

	public DeviceKey(String text) {
		this.text = text;
	}

}
