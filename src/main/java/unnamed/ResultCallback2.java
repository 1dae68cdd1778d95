/*
 * A listener that receives one result value of type T through accept.
 */
package unnamed;

public interface ResultCallback2<T> extends Listener {
    void accept(T result);
}
