package unnamed;

/**
 * Base of the readers that turn a byte stream into text; disposing a reader releases its stream.
 */
public abstract class TextReader extends DisposableBase {
}
