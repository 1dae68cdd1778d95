package unnamed;

/**
 * Base of the engine's disposable objects (the Dispose pattern): Dispose() releases managed and
 * unmanaged resources through Dispose(true); the finalizer releases only unmanaged ones through
 * Dispose(false). Subclasses override Dispose(boolean).
 */
public abstract class DisposableBase extends ComparableObject implements Disposable {

	// Set by an explicit Dispose(), after which the finalizer does nothing.
	private volatile boolean finalizeSuppressed;

	@Override
	public void Dispose() {
		Dispose(true);
		finalizeSuppressed = true;
	}

	/**
	 * @param disposing true if called by an explicit Dispose() call, false from the finalizer
	 */
	public void Dispose(boolean disposing) {
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			if (!finalizeSuppressed) {
				Dispose(false);
			}
		} finally {
			super.finalize();
		}
	}
}
