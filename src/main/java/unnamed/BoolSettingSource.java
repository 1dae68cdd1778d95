/*
 * Listener that reads a boolean setting by integer id; Settings2 implements it.
 */
package unnamed;

public interface BoolSettingSource extends Listener
{
	public boolean getBool(int settingId);
}
