/*
 * Supplies a request body as a byte block with its content type.
 */
package unnamed;

public interface BodyDescriptor extends Listener {
   ByteBlockData getDescriptor();
   String getContentType();
}
