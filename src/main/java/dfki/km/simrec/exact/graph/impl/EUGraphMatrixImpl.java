package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphMatrix;
import dfki.km.simrec.exact.graph.api.EUVertex;

/**
 * Adjacency matrix of edges, read by the vertex indices it was built with.
 */
public class EUGraphMatrixImpl implements EUGraphMatrix {

	private final EUEdge[][] mMatrix;

	/**
	 * The array is kept as given, so every vertex index must fall within both dimensions.
	 */
	public EUGraphMatrixImpl(EUEdge[][] matrix) {
		mMatrix = matrix;
	}

	@Override
	public EUEdge getEdge(EUVertex subject, EUVertex object) {
		return mMatrix[subject.getIndex()][object.getIndex()];
	}

	@Override
	public boolean isAdjacent(EUVertex subject, EUVertex object) {
		// A null cell means there is no edge.
		return getEdge(subject, object) != null;
	}
}
