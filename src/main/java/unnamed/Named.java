/*
 * A Listener that exposes a name through getName.
 */
package unnamed;

public interface Named extends Listener {
    String getName();
}
