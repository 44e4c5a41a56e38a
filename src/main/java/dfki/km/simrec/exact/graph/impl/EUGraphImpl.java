/*
 * Holds a directed graph as fixed vertex and edge arrays together with its own index, label and
 * weight, and a URI generated from PREFIX and SUFFIX when the object is built. It is the graph
 * kind of entity: the is-methods report a graph, and only asGraph returns the object while the
 * other as-methods give null. duplicate builds a deep copy whose edges join the copied vertices,
 * not the originals.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.util.EUString;

import java.util.Collection;
import java.util.HashMap;

/**
 * Directed graph held as arrays of its vertices and edges, identified by a generated unique URI.
 */
public class EUGraphImpl implements EUGraph, EUGraphConstant {

	private static final long serialVersionUID = 3415640587613210461L;

	/** Index in the array, where the graph is contained */
	private int mIndex;

	/** Label of graph */
	private String mLabel;

	/** Weight of graph */
	private double mWeight;

	/** URI for the graph */
	private String mURI = EUString.newUniqueString(PREFIX, SUFFIX);

	/** Contained vertices */
	private final EUVertex[] mVertices;

	/** Contained edges */
	private final EUEdge[] mEdges;

	/**
	 * The arrays are stored as given and the getters return them unchanged, so later changes a
	 * caller makes to them show in this graph.
	 */
	public EUGraphImpl(int index, double weight, EUVertex[] vertices, EUEdge[] edges) {
		mIndex = index;
		mWeight = weight;
		mVertices = vertices;
		mEdges = edges;
	}

	/**
	 * Each collection's iteration order becomes the order of its array.
	 */
	public EUGraphImpl(int index, double weight, Collection<EUVertex> vertices, Collection<EUEdge> edges) {
		this(index, weight, vertices.toArray(new EUVertex[vertices.size()]), edges.toArray(new EUEdge[edges.size()]));
	}

	@Override
	public EUEdge[] getEdges() {
		return mEdges;
	}

	@Override
	public EUVertex[] getVertices() {
		return mVertices;
	}

	@Override
	public boolean isDirected() {
		return true;
	}

	/**
	 * The copy holds duplicates of the vertices, and duplicates of the edges between those.
	 */
	@Override
	public EUGraph duplicate() {
		// Lookups in this map go through the vertices' equals and hashCode.
		HashMap<EUVertex, EUVertex> copies = new HashMap<EUVertex, EUVertex>();
		EUVertex[] vertices = new EUVertex[mVertices.length];
		for (int i = 0; i < vertices.length; i++) {
			vertices[i] = mVertices[i].duplicate();
			copies.put(mVertices[i], vertices[i]);
		}
		EUEdge[] edges = new EUEdge[mEdges.length];
		for (int i = 0; i < edges.length; i++) {
			// Each edge must join vertices of this graph; for an endpoint missing from the vertex
			// array the map gives null, which is passed on.
			edges[i] = mEdges[i].duplicate(copies.get(mEdges[i].getSource()), copies.get(mEdges[i].getTarget()));
		}
		EUGraphImpl toReturn = new EUGraphImpl(mIndex, mWeight, vertices, edges);
		// This replaces the URI the copy generated for itself, so original and copy share one URI.
		toReturn.mURI = mURI;
		toReturn.setLabel(mLabel);
		return toReturn;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public String getURI() {
		return mURI;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public double getWeight() {
		return mWeight;
	}

	@Override
	public boolean isEdge() {
		return false;
	}

	@Override
	public boolean isGraph() {
		return true;
	}

	@Override
	public boolean isVertex() {
		return false;
	}

	@Override
	public EUEdge asEdge() {
		return null;
	}

	@Override
	public EUGraph asGraph() {
		return this;
	}

	@Override
	public EUVertex asVertex() {
		return null;
	}

	@Override
	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	public void setWeight(double weight) {
		mWeight = weight;
	}
}
