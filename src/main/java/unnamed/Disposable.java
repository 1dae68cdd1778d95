package unnamed;

/**
 * A Persistable type that also exposes an explicit Dispose call.
 */
public interface Disposable extends Persistable
	{
		void Dispose();
	}
