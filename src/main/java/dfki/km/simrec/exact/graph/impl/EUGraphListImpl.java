package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.util.EULogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Adjacency lists indexed by vertex index: the target edges of a vertex are the edges leaving it,
 * its source edges those arriving at it. Written to and read from disk by Java serialization.
 */
public class EUGraphListImpl implements EUGraphList {

	/**
	 * A file written under a different value fails to read back with InvalidClassException.
	 */
	private static final long serialVersionUID = -2826451180367040135L;

	private final boolean mDirected;

	/** Edges leaving each vertex */
	private EUEdgeArray[] mTargetEdges;

	/** Edges arriving at each vertex */
	private EUEdgeArray[] mSourceEdges;

	public EUGraphListImpl(boolean directed) {
		mDirected = directed;
	}

	/**
	 * Failures are thrown here, while serialize only logs them.
	 */
	public static EUGraphListImpl deserialize(String path) throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			return (EUGraphListImpl) in.readObject();
		}
	}

	@Override
	public void serialize(String path) {
		// A failed write is only logged, so the caller cannot tell it failed.
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
			out.writeObject(this);
		} catch (Exception e) {
			EULogger.warn(EUGraphListImpl.class, e);
		}
	}

	@Override
	public boolean isDirected() {
		return mDirected;
	}

	@Override
	public int getVertexNumber() {
		// The vertex count is taken from the target lists alone, and both edge arrays must be set
		// before any getter is used.
		return mTargetEdges.length;
	}

	@Override
	public EUEdge[] getTargetEdges(EUVertex vertex) {
		return mTargetEdges[vertex.getIndex()].getEdges();
	}

	@Override
	public EUEdge[] getSourceEdges(EUVertex vertex) {
		return mSourceEdges[vertex.getIndex()].getEdges();
	}

	public EUEdgeArray[] getTargetEdges() {
		return mTargetEdges;
	}

	public void setTargetEdges(EUEdgeArray[] targetEdges) {
		mTargetEdges = targetEdges;
	}

	public void setSourceEdges(EUEdgeArray[] sourceEdges) {
		mSourceEdges = sourceEdges;
	}
}
