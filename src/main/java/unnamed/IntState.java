/*
 * Mutable holder of an int value and a flag, starting at 0 and false and changed through the
 * setters.
 */
package unnamed;

public final class IntState extends ComparableObject
{
	public IntState()
	{
		this.flag = false;
		this.value = 0;
	}
	
	public final void setValue(int value) { this.value = value; }
	public final void setFlag(boolean flag) { this.flag = flag; }
	public final int getValue() { return this.value; }
	
	protected boolean flag;
	protected int value;
}
