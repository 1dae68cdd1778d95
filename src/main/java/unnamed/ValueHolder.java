/*
 * Holds one OTString value, which starts as the text NULL.
 */
package unnamed;

public class ValueHolder extends ComparableObject {
	protected OTString value = new OTString ("NULL");
	public final OTString getValue(){
		return this.value;
	}
}
