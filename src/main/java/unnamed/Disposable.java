package unnamed;

/**
 * A Listener type that also exposes an explicit Dispose call.
 */
public interface Disposable extends Listener
	{
		void Dispose();
	}
