package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.search.Graph;
import dfki.km.simrec.exact.graph.util.EULogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Directed graph held as arrays of its vertices and edges, each at its index, with the edges
 * leaving and arriving at each vertex: a search graph (without URIs) and its own adjacency lists.
 */
public class EUBiGraphImpl implements Graph, EUGraphList {

	private static final long serialVersionUID = 4960118473716226218L;

	/** Vertices, at their index */
	private final EUVertex[] mVertices;

	/** Edges, at their index */
	private final EUEdge[] mEdges;

	/** Edges leaving each vertex */
	private final EUEdge[][] mTargetEdges;

	/** Edges arriving at each vertex */
	private final EUEdge[][] mSourceEdges;

	/**
	 * Constructor
	 * 
	 * @param vertices the vertices, each at its index
	 * @param edges the edges between them, each at its index
	 */
	public EUBiGraphImpl(EUVertex[] vertices, EUEdge[] edges) {
		// Both arrays are stored as given, not copied, and getVertices and getEdges hand them out.
		mVertices = vertices;
		mEdges = edges;

		// count first, then fill, so each vertex gets arrays of the right size in edge order
		int[] leaving = new int[vertices.length];
		int[] arriving = new int[vertices.length];
		for (EUEdge edge : edges) {
			// Every vertex index must lie in 0..vertices.length-1, or this throws
			// ArrayIndexOutOfBoundsException.
			leaving[edge.getSource().getIndex()]++;
			arriving[edge.getTarget().getIndex()]++;
		}
		mTargetEdges = new EUEdge[vertices.length][];
		mSourceEdges = new EUEdge[vertices.length][];
		for (int i = 0; i < vertices.length; i++) {
			mTargetEdges[i] = new EUEdge[leaving[i]];
			mSourceEdges[i] = new EUEdge[arriving[i]];
		}
		for (EUEdge edge : edges) {
			int source = edge.getSource().getIndex();
			int target = edge.getTarget().getIndex();
			// length minus the remaining count gives the next free slot. With 3 leaving edges the
			// slots are 3-3=0, 3-2=1 and 3-1=2, and the counter ends at 0.
			mTargetEdges[source][mTargetEdges[source].length - leaving[source]--] = edge;
			mSourceEdges[target][mSourceEdges[target].length - arriving[target]--] = edge;
		}
	}

	public EUVertex[] getVertices() {
		return mVertices;
	}

	public EUEdge[] getEdges() {
		return mEdges;
	}

	/**
	 * The vertices have no URIs: always null.
	 */
	@Override
	public EUEntity getEntity(String resURI) {
		return null;
	}

	/**
	 * All vertices, then all edges, each once.
	 */
	@Override
	public Collection<EUEntity> getElements() {
		List<EUEntity> toReturn = new ArrayList<EUEntity>(mVertices.length + mEdges.length);
		toReturn.addAll(Arrays.asList(mVertices));
		toReturn.addAll(Arrays.asList(mEdges));
		return toReturn;
	}

	@Override
	public Iterator<EUEntity> iterator() {
		return getElements().iterator();
	}

	@Override
	public EUVertex getVertexByIndex(int index) {
		return mVertices[index];
	}

	@Override
	public EUEdge[] getSourceEdges(EUVertex vertex) {
		// Source edges are the edges arriving at the vertex; target edges are the ones leaving it.
		return mSourceEdges[vertex.getIndex()];
	}

	@Override
	public EUEdge[] getTargetEdges(EUVertex vertex) {
		return mTargetEdges[vertex.getIndex()];
	}

	@Override
	public EUGraphList getGraphList() {
		return this;
	}

	@Override
	public boolean isDirected() {
		return true;
	}

	@Override
	public int getVertexNumber() {
		return mVertices.length;
	}

	@Override
	public void serialize(String path) {
		try {
			// Failures are only logged, so the caller cannot tell whether the file was written.
			EUGraphLightIO.serialize(path, this);
		} catch (Exception e) {
			EULogger.warn(EUBiGraphImpl.class, e);
		}
	}
}
