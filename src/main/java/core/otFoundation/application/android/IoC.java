package core.otFoundation.application.android;

/**
 * Holds the application's core object graph. The application installs it with Graph(graph) before
 * any core singleton is touched; the engine resolves its services through Graph().
 */
public final class IoC {

	private static volatile CoreObjectGraph sGraph;

	private IoC() {
	}

	public static CoreObjectGraph Graph() {
		return sGraph;
	}

	public static CoreObjectGraph Graph(CoreObjectGraph graph) {
		sGraph = graph;
		return graph;
	}
}
