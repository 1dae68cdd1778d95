package unnamed;

/**
 * The common root of the engine's object interfaces; it declares no members.
 */
public interface Listener {
}
