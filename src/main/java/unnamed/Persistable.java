package unnamed;

/**
 * Root interface of engine values that can be held in the engine's object caches and lists; it
 * declares no members.
 */
public interface Persistable {
}
