/*
 * Extends the base graph implementation with a root vertex. Both constructors pass index, weight,
 * vertices and edges to the superclass, and the root is set afterwards with setRoot.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUGraphImpl;

import java.util.Collection;

public class GraphResultImpl extends EUGraphImpl implements GraphResult {

	private static final long serialVersionUID = -5410592557929494080L;

	/**
	 * Null until setRoot is called; getRoot returns it as is.
	 */
	private EUVertex mRoot;

	public GraphResultImpl(int index, double weight, EUVertex[] nodes, EUEdge[] edges) {

		super(index, weight, nodes, edges);
	}

	public GraphResultImpl(int index, double weight, Collection<EUVertex> nodes, Collection<EUEdge> edges) {

		super(index, weight, nodes, edges);
	}

	@Override
	public EUVertex getRoot() {

		return this.mRoot;
	}

	public void setRoot(EUVertex root) {

		this.mRoot = root;
	}
}
