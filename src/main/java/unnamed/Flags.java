/*
 * Global static switches: enabled starts true, and verboseLogging and strictMode start false.
 */
package unnamed;

public final class Flags
  extends ComparableObject
{
  
  public static boolean enabled = true;
  public static boolean verboseLogging = false;
  public static boolean strictMode = false;
}
