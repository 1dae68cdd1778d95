package unnamed;

/**
 * This pairs a name with its descriptor bytes.
 */
public interface Named extends Listener {
   ByteBlockData getDescriptor();
   String getName();
}
